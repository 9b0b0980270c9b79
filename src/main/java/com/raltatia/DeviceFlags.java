package com.raltatia;

/**
 * Each getter may return null when the value is unknown; the Integer getters return counts or
 * codes rather than flags.
 */
public interface DeviceFlags {

    Boolean flagA();

    Boolean flagB();

    Boolean flagC();

    Boolean flagD();

    Integer intE();

    Boolean flagF();

    Boolean flagG();

    Boolean flagH();

    Boolean flagI();

    Boolean flagJ();

    Boolean flagK();

    Boolean flagL();

    Integer intM();

    Boolean flagN();

    Boolean flagO();

    Boolean flagP();

    Boolean flagQ();

    Boolean flagR();

    Boolean flagS();

    Boolean flagT();

    Boolean flagU();

    Boolean flagV();

    Boolean flagW();

    Boolean flagX();

    Boolean flagY();

    Boolean flagZ();

    Boolean flagUpperA();

    Boolean flagUpperB();

    Boolean flagUpperC();

    Boolean flagUpperD();

    Boolean flagUpperE();

    Boolean flagUpperF();

    Boolean flagUpperG();
}
