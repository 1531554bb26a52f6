/*
 * Builds a fresh array of 20 in-memory invoices on each call; ids and invoice numbers run from 1
 * to 20.
 */
package com.ixbera.com;

import java.math.BigDecimal;
import java.util.Date;

public class Invoices {

    public InvoiceData[] getInvoices()
    {
        InvoiceData[] invoices = new InvoiceData[20];
        for(int i = 0; i < 20; i++) {
            InvoiceData item = new InvoiceData();

            item.id = i+1;
            item.invoiceNumber = item.id;
            item.amountDue = BigDecimal.valueOf(20.0);
            // The amount is id times 120, so invoice 3 gets 360.0. Every amount due is 20.0, and
            // each date is the moment the item is built.
            item.invoiceAmount = BigDecimal.valueOf(item.id * 120.0);
            item.invoiceDate = new Date();
            item.customerName = "Jordan Lee Carter";
            item.customerAddress = "42, Sample Street, Exampletown";

            invoices[i] = item;
        }
        return invoices;
    }
}
