// Stand-in for Samsung Apps Plasma's item of a catalog: only what UnityPlasma uses.
package com.samsungapps.plasma;

public class ItemInformation {
    private final String _itemId;
    private final String _itemName;
    private final double _itemPrice;
    private final String _currencyUnit;
    private final boolean _currencyUnitHasPenny;
    private final boolean _currencyUnitPrecedes;
    private final String _reserved1;
    private final String _reserved2;

    /** reserved1 is the game's product identifier, reserved2 "consumable" or not. */
    public ItemInformation(String itemId, String itemName, double itemPrice, String currencyUnit,
            boolean currencyUnitHasPenny, boolean currencyUnitPrecedes, String reserved1, String reserved2) {
        _itemId = itemId;
        _itemName = itemName;
        _itemPrice = itemPrice;
        _currencyUnit = currencyUnit;
        _currencyUnitHasPenny = currencyUnitHasPenny;
        _currencyUnitPrecedes = currencyUnitPrecedes;
        _reserved1 = reserved1;
        _reserved2 = reserved2;
    }

    public String getItemId() {
        return _itemId;
    }

    public String getItemName() {
        return _itemName;
    }

    public double getItemPrice() {
        return _itemPrice;
    }

    public String getCurrencyUnit() {
        return _currencyUnit;
    }

    public boolean getCurrencyUnitHasPenny() {
        return _currencyUnitHasPenny;
    }

    public boolean getCurrencyUnitPrecedes() {
        return _currencyUnitPrecedes;
    }

    public String getReserved1() {
        return _reserved1;
    }

    public String getReserved2() {
        return _reserved2;
    }
}
