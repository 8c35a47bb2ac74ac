package com.app.rtt.settings.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Внутренние настройки
 */
@Retention(RetentionPolicy.RUNTIME) /** Аннотация доступна во время выполнения с помощью рефлексии */
@Target(ElementType.FIELD) /** Аннотация может быть применена только к полям класса */
public @interface Config {
    /**
     * Тип поля (строка, логический, целочисленный, вещественный)
     *
     * @return String/long/int/float/boolean/ArrayList
     */
    String fieldType();

    /**
     * Описание параметра
     */
    String description() default "";

    /**
     * Минимальное значение
     *
     * @return значение: для числового(0) / минимальная длина(0) для ArrayList(0)
     */
    String minValue() default "";

    /**
     * Максимальное значение
     *
     * @return значение: для числового(10) / максимальная длина(0) для ArrayList(0)
     */
    String maxValue() default "";

    /**
     * Значение по умолчанию
     *
     * @return значение
     */
    String defaultValue() default "";

    /**
     * Имя параметра в настройках
     */
    String prefName() default "";

    /**
     * Имя тега в JSON файле
     */
    String serializedName() default "";

    /**
     * Возможность редактирования
     */
    boolean exported() default true;

    /**
     * Минимальная длина строки (если имеется)
     *
     * @return -1 - нет проверки
     */
    int minLength() default -1;

    /**
     * Максимальная длина строки (если имеется)
     *
     * @return -1 - нет проверки
     */
    int maxLength() default -1;
}
