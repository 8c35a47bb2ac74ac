/*
 * Holds formatting options for an outgoing notification message. These cover saving to outbox,
 * coordinates, a map link with its provider, and custom text with its position. Field initializers
 * supply the defaults, and plain getters and setters expose them without validation.
 */
package com.app.rtt.settings.extrimchannels;

import com.app.rtt.settings.config.Config;

public class ChannelMessage {
    // Тип карты для ссылки в сообщении
    static public final int MAP_YANDEX = 0;
    static public final int MAP_GOOGLE = 1;
    static public final int MAP_OSMDROID = 2;

    /**
     * Values for messagePosition: custom text goes at the start (0) or the end (1) of the message.
     */
    static public final int BEGIN_SECTION = 0;
    static public final int END_SECTION = 1;

    /**
     * The description limits this option to SMS.
     */
    @Config(description = "Сохранять в исходящих (для смс)", fieldType = "boolean", serializedName = "saveInbox",
            defaultValue = "false")
    private boolean saveInbox = false;

    @Config(description = "Добавить координату в исходящее сообщение", fieldType = "boolean",
            serializedName = "coordsEnabled", defaultValue = "false")
    private boolean coordsEnabled = false;

    /**
     * The map link is on by default, unlike the other boolean options.
     */
    @Config(description = "Добавить ссылку на карту в исходящее сообщение", fieldType = "boolean",
            serializedName = "mapEnabled", defaultValue = "true")
    private boolean mapEnabled = true;

    /**
     * The default MAP_OSMDROID equals 2, matching the defaultValue in the annotation.
     */
    @Config(description = "Тип карты в исходящем сообщении: 0 - Yandex; 1 - Google; 2 - OsmDroid",
            fieldType = "int", serializedName = "mapType", defaultValue = "2")
    private int mapType = MAP_OSMDROID;

    @Config(description = "Добавить произвольный текст в исходящее сообщение",
            fieldType = "boolean", serializedName = "customTextEnabled",
            defaultValue = "flase")
    private boolean customTextEnabled = false;

    @Config(description = "Текст при включенном флаге customTextEnabled, добавляющийся в исходящее сообщение",
            fieldType = "ыекштп", serializedName = "message")
    private String message = "";

    @Config(description = "Расположение произвольного текста в сообщении: 0 - начало сообщения; 1 - конец сообщения",
            fieldType = "int", serializedName = "messagePosition",
            defaultValue = "0")
    private int messagePosition = BEGIN_SECTION;

    public int getMapType() {
        return mapType;
    }

    public String getMessage() {
        return message;
    }

    public int getMessagePosition() {
        return messagePosition;
    }

    public boolean isCoordsEnabled() {
        return coordsEnabled;
    }

    public boolean isCustomTextEnabled() {
        return customTextEnabled;
    }

    public boolean isMapEnabled() {
        return mapEnabled;
    }

    public boolean isSaveInbox() {
        return saveInbox;
    }

    public void setCoordsEnabled(boolean coordsEnabled) {
        this.coordsEnabled = coordsEnabled;
    }

    public void setCustomTextEnabled(boolean customTextEnabled) {
        this.customTextEnabled = customTextEnabled;
    }

    public void setMapEnabled(boolean mapEnabled) {
        this.mapEnabled = mapEnabled;
    }

    /**
     * Any int is stored; values outside 0 to 2 are not rejected.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Any int is accepted here, not only BEGIN_SECTION or END_SECTION.
     */
    public void setMessagePosition(int messagePosition) {
        this.messagePosition = messagePosition;
    }

    public void setSaveInbox(boolean saveInbox) {
        this.saveInbox = saveInbox;
    }
}
