/*
 * Groups the plain records the quote client passes around. DeviceInfo is written field by field as
 * the header of every login and quote packet (PacketSender.Packet.device), QuoteSubscription
 * supplies the market and code of each stock in a quote request, and Credentials holds the stored
 * login pair. The remaining nested types declare no fields.
 */
package obnonia.qlmobile.bean;

/**
 * The quote client's records: the device header, self-selected stocks, stored credentials and the
 * rows of the quote and news screens.
 */
public class ClientConfig {

    /** The device/client header sent with every quote-server request. */
    public static class DeviceInfo {
        /**
         * Sent first in the device header, then deviceId and deviceToken, each as a
         * length-prefixed UTF-8 string; a null goes out as an empty string.
         */
        public String version;
        public String deviceId;
        public String deviceToken;
        /**
         * tokenType, product, platform, qsdm and the two server ids follow in the header as 4-byte
         * little-endian ints, in that order.
         */
        public int tokenType;
        public int product;
        public int platform;
        /** Broker code, trade.cfg [main] qsdm. */
        public int qsdm;
        public String qsdm4x;
        public String yybdm;
        public int primaryServerId;
        public int secondaryServerId;
    }

    /** A stock key: a self-selected stock or a quote subscription. */
    public static class QuoteSubscription {
        /**
         * Only market and code go into a quote request; stockType and name are not sent.
         */
        public byte market;
        public int stockType;
        public String code;
        /**
         * Starts as "" rather than null.
         */
        public String name = "";
    }

    /** The stored quote-login account and password (profile.txt). */
    public static class Credentials {
        public String account;
        public String password;
    }

    /** A row of a quote list. */
    public static class ListItem {
    }

    /** A news item. */
    public static class InfoItem {
    }

    /** A news title. */
    public static class InfoTitle {
    }

    /** A news content page. */
    public static class InfoContent {
    }

    /** The news detail being shown. */
    public static class InfoDetail {
    }

    /** A price-alert row. */
    public static class AlertRow {
    }

    /** The price alerts of one stock. */
    public static class AlertInfo {
    }
}
