package com.app.rtt.settings.config;

/**
 Класс, описывающий элемент списка на экспорт*/
public class ExportItem {
    /**Название элемента*/
    private String name;

    /**Описание элемента*/
    private String description;

    /**Имя ключа в нборе настроек <b>PreferenceManager</b> для поля*/
    private String prefName;

    /**Имя родительского узла ветки, в которой находится поле. "root" если это корневое поле*/
    private String parent;

    /**Тип поля*/
    private String fieldType;

    /**Тип элемента списка. <b>MENU_TYPE</b> - ветвь, <b>ITEM_TYPE</b> - поле*/
    private String type;

    /**Состояние чекбокса: <br>
     <b>MaterialCheckBox.STATE_UNCHECKED</b> - иконка не выбрана <br>
     <b>MaterialCheckBox.STATE_CHECKED</b> - иконка выбрана <br>
     <b>MaterialCheckBox.STATE_INDETERMINATE</b> - иконка выбрана частично, не все дочерние поля */
    private int checked;

    /**Тип поля*/
    public static final String ITEM_TYPE = "item";

    /**Тип ветви*/
    public static final String MENU_TYPE = "menu";

    /**Конструктор с заданным состоянием чекбокса
     @param name название элемента
     @param parent имя родительского узла ветки, в которой находится поле. "root" если это корневое поле
     @param type тип элемента: либо <b>ITEM_TYPE</b>, либо <b>MENU_TYPE</b>
     @param checked состояние чекбокса*/
    public ExportItem(String name, String parent, String type, int checked) {
        this.name = name;
        // The adapter calls getParent().equals(...), so parent must not be null. Top-level items
        // use the literal "root", which is compared by equals.
        this.parent = parent;
        // Type is compared by equals against MENU_TYPE. Any value other than "menu" is treated
        // like a field when choosing the icon and when propagating state.
        this.type = type;
        this.checked = checked;

        // Empty strings rather than null, so callers can use these values without null checks
        // until the setters fill them.
        description = "";
        prefName = "";
        fieldType = "";
    }


    /**Конструктор с выбранным чекбоксом
     @param name название элемента
     @param parent имя родительского узла ветки, в которой находится поле. "root" если это корневое поле
     @param type тип элемента: либо <b>ITEM_TYPE</b>, либо <b>MENU_TYPE</b>*/
    public ExportItem(String name, String parent, String type) {
        this.name = name;
        this.parent = parent;
        this.type = type;

        // 1 is the value of MaterialCheckBox.STATE_CHECKED, which matches this constructor's
        // meaning of "selected".
        checked = 1;

        description = "";
        prefName = "";
        fieldType = "";
    }


    /**
     Получение состояния чекбокса
     @return int состояния*/
    public int getCheckedState(){ return checked; }


    /**
     Получение описания поля или ветки
     @return string описание*/
    public String getDescription() {
        return description;
    }


    /**
     Получение типа поля
     @return string тип поля*/
    public String getFieldType() {
        return fieldType;
    }


    /**
     Получение имени пункта ветки
     @return string имя пункта*/
    public String getName() {
        return name;
    }


    /**
     Получение имени ветки, к которой принадлежит пункт
     @return string имя ветки или "root"*/
    public String getParent() {
        return parent;
    }


    /**
     Получение имени ключа, по которму находится значение поля в <b>PreferenceManager</b>
     @return string имя ключа*/
    public String getPrefName() {
        return prefName;
    }


    /**
     Получение типа ветки/пункта.
     @return <b>ITEM_TYPE</b> если пункт, <b>MENU_TYPE</b> если ветка*/
    public String getType() {
        return type;
    }


    /**
     * No validation: any int is stored. The adapter compares only against the three
     * MaterialCheckBox states, so other values match none of its branches.
     */
    public void setCheckedState(int state){ this.checked = state; }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }


    /**
     * The name links children to this item through their parent field. Renaming it without
     * updating the children detaches them from propagation.
     */
    public void setName(String name) {
        this.name = name;
    }


    public void setParent(String parent) {
        this.parent = parent;
    }


    public void setPrefName(String prefName) {
        this.prefName = prefName;
    }


    public void setType(String type) {
        this.type = type;
    }
}
