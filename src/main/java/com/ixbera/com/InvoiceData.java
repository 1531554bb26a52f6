/*
 * Holds the fields of one invoice as a plain mutable record; both amounts are BigDecimal and the
 * date is a java.util.Date.
 */
package com.ixbera.com;

import java.math.BigDecimal;
import java.util.Date;

public class InvoiceData {
    public int id;
    public int invoiceNumber;
    public BigDecimal invoiceAmount;
    public Date invoiceDate;
    public String customerAddress;
    public String customerName;
    public BigDecimal amountDue;
}
