/*
 * Walks an XML order list with a pull parser and collects one ItemOrder each time an ItemOrder tag
 * closes. The element name last seen at a start or end tag decides where each text event goes. The
 * orderNo, orderDate, orderQuantity and purchased values gathered this way are combined when the
 * ItemOrder closes.
 */
package com.norratro.billing;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Web API「アイテム発注状況取得API」のレスポンスを表すクラスです.
 */
public class ItemOrderListParser extends XmlResponseParser {

    /**
     * Created only when itemOrdersCount is 1 or more; otherwise it stays null.
     */
    private ArrayList itemOrders;

    public ItemOrderListParser(String xml) {
        super(xml);
    }

    @Override
    public void parse() throws IOException, XmlPullParserException {
        // These values are not reset after each order. An order missing a child element repeats
        // the previous order's value, or these defaults for the first order.
        String itemOrderNo = "";
        int orderQuantity = -1;
        String orderDate = "";
        boolean purchased = false;

        XmlPullParser parser = Xml.newPullParser();
        String value = "";
        String name = "";
        parser.setInput(new StringReader(url));

        int eventType = parser.getEventType();
        while (XmlPullParser.END_DOCUMENT != eventType) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                name = parser.getName();
                break;
            case XmlPullParser.END_TAG:
                name = parser.getName();
                if (name.equals("ItemOrder")) {
                    ItemOrder itemOrder = new ItemOrder(itemOrderNo, orderDate, orderQuantity, purchased);
                    itemOrders.add(itemOrder);
                }
                break;
            case XmlPullParser.TEXT:
                value = parser.getText();
                if (name.equals("itemOrdersCount")) {
                    // A count below 1 ends parsing at once; for example, 0 returns with the list
                    // still null. A non-numeric count throws NumberFormatException.
                    if (1 > Integer.parseInt(value)) {
                        return;
                    }
                    itemOrders = new ArrayList();
                } else if (name.equals("ItemOrders")) {
                } else if (name.equals("ItemOrder")) {
                } else if (name.equals("orderNo")) {
                    itemOrderNo = value;
                } else if (name.equals("orderDate")) {
                    orderDate = value;
                } else if (name.equals("orderQuantity")) {
                    orderQuantity = Integer.parseInt(value);
                } else if (name.equals("purchased")) {
                    // Boolean.parseBoolean yields true only for "true", ignoring case.
                    purchased = Boolean.parseBoolean(value);
                }
                break;
            case XmlPullParser.END_DOCUMENT:
                break;
            }
            eventType = parser.next();
        }
    }

    public ArrayList getItemOrders() {
        return itemOrders;
    }
}
