/*
 * Stand-in for me.dm7.barcodescanner:zbar's BarcodeFormat (the served library needs ZBar's Android-only
 * native decoder). A symbology with its ZBar id and name; QRCODE is the one the app scans.
 */
package me.dm7.barcodescanner.zbar;

public class BarcodeFormat {

    public static final BarcodeFormat QRCODE = new BarcodeFormat(64, "QRCODE");

    private final int id;
    private final String name;

    public BarcodeFormat(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
