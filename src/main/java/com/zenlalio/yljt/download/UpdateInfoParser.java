package com.zenlalio.yljt.download;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateInfoParser {

    private static UpdateInfoParser instance;

    private UpdateInfoParser() {

    }

    public static UpdateInfoParser getInstance() {

        if (instance == null) {
            instance = new UpdateInfoParser();
        }
        return instance;
    }

    /**
     * Returns null when the stream holds no infopack element or when parsing fails. The stream is
     * closed only on success.
     */
    public UpdateInfo parse(InputStream inputStream) {

        UpdateInfo params = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int type = -1;
            while ((type = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {

                switch (type) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("infopack".equals(name)) {
                            params = new UpdateInfo();
                        } else if ("upl".equals(name)) {
                            params.setField1(parser.getAttributeValue(null, "pkg"));
                            params.setField2(parser.getAttributeValue(null, "vc"));
                            params.setField5(parser.getAttributeValue(null, "vn"));
                            params.setField3(parser.getAttributeValue(null, "url"));
                            params.setField4(parser.getAttributeValue(null, "md5"));
                            params.setField6(parser.getAttributeValue(null, "sz"));
                            params.setField7(parser.getAttributeValue(null, "showDialog"));
                            params.setField8(parser.getAttributeValue(null, "content"));
                        }
                        break;
                }
                // Advances by hand because the loop condition only reads the current event type.
                parser.next();
            }
            inputStream.close();
        } catch (Exception e) {

            e.printStackTrace();
            params = null;
        }
        return params;
    }
}
