/*
 * Describes one outgoing notification channel. It holds the channel type, whether to send on it,
 * the message layout, the destination data and a status. ChannelType ties each channel to a fixed
 * string name.
 */
package com.app.rtt.settings.extrimchannels;

import com.app.rtt.settings.config.Config;

public class Channel {

    /**
     * The getName() strings match the values listed in the type field's description.
     */
    public enum ChannelType {
        VK("sendvk")
        , TELEGRAM("sendtelegram")
        , VIBER("sendviber")
        , MAIL("sendemail")
        , SMS("sendsms")
        , LOG("sendlog");

        String name;

        ChannelType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Final, so a channel's type is fixed at construction.
     */
    @Config(description = "Тип канала оповещения. Значения: sendvk; sendtelegram; sendviber; sendemail; sendsms; sendlog",
            fieldType = "enum", serializedName = "type")
    private final ChannelType type;

    @Config(description = "Флаг отправлять или нет на данный канал",
            fieldType = "boolean", serializedName = "send",
            defaultValue = "false")
    private boolean send;

    @Config(description = "Форма сообщения для отправки",
            fieldType = "ChannelMessage", serializedName = "message",
            defaultValue = "false")
    private ChannelMessage message;

    @Config(description = "Данные канала, куда производить отправку",
            fieldType = "string", serializedName = "channelInstalled")
    private String channelInstalled;

    @Config(description = "Статус канала: Значения: 0 - неактивный; 1 - активный",
            fieldType = "int", serializedName = "channelStatus",
            defaultValue = "0")
    private int channelStatus;

    /**
     * Defaults: not sending, a ChannelMessage with its own field defaults, empty destination and
     * status 0, which the description calls inactive.
     */
    public Channel(ChannelType type) {
        this.type = type;
        send = false;
        message = new ChannelMessage();
        channelInstalled = "";
        channelStatus = 0;
    }

    public Channel(ChannelType type, boolean send) {
        this.type = type;
        this.send = send;
        message = new ChannelMessage();
        channelInstalled = "";
        channelStatus = 0;
    }

    /**
     * The message is stored as given, so a null here makes getMessage return null.
     */
    public Channel(ChannelType type, boolean send, ChannelMessage message) {
        this.type = type;
        this.send = send;
        this.message = message;
        channelInstalled = "";
        channelStatus = 0;
    }

    public String getChannelInstalled() {
        // Null is reported as an empty string, for example after setChannelInstalled(null).
        return channelInstalled != null ? channelInstalled : "";
    }

    public int getChannelStatus() {
        return channelStatus;
    }

    public ChannelMessage getMessage() {
        return message;
    }

    public ChannelType getType() {
        return type;
    }

    public boolean isSend() {
        return send;
    }

    public void setChannelInstalled(String channelInstalled) {
        this.channelInstalled = channelInstalled;
    }

    /**
     * No range check; the description allows only 0 or 1.
     */
    public void setChannelStatus(int channelStatus) {
        this.channelStatus = channelStatus;
    }

    public void setMessage(ChannelMessage message) {
        this.message = message;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
