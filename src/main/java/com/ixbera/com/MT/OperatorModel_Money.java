/*
 * Holds one list row's display strings, filled either through the eight-argument constructor or,
 * as the history screen does, through setters after the empty constructor.
 */
package com.ixbera.com.MT;

public class OperatorModel_Money {

    String code;
    String name;
    String name2;
    String image;
    /**
     * The history screen stores the prefixed status text in acno, ref_no in bnam and
     * account_number in bifsc.
     */
    String acno,bnam,bifsc;
    String value;

    public OperatorModel_Money()
    {}

    /**
     * The parameter order puts name2 before name, and vp is stored in value, which getV reads.
     */
    public OperatorModel_Money(String code, String name2, String name, String image,String acno,String bnam,String bifsc,String vp) {
        this.code = code;
        this.name = name;
        this.name2 = name2;
        this.image = image;
        this.acno = acno;
        this.bnam = bnam;
        this.bifsc = bifsc;
        this.value = vp;
    }

    public String getCode() {
        return code;
    }
    public String getAcno() {
        return acno;
    }


    public void setCode(String code) {
        this.code = code;
    }
    /**
     * value can be set only here or through the eight-argument constructor.
     */
    public void setV(String vp) {
        this.value = vp;
    }

    public String getName() {
        return name;
    }

    public String getV() {
        return value;
    }

    public String getName2() {
        return name2;
    }

    public String getBnam() {
        return bnam;
    }
    public String getBifsc() {
        return bifsc;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
    public void setAcno(String acno) {
        this.acno = acno;
    }
    public void setBnam(String bnam) {
        this.bnam = bnam;
    }
    public void setBifsc(String bifsc) {
        this.bifsc = bifsc;
    }

}
