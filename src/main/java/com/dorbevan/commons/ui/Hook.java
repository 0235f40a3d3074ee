/*
 * Threshold for Engager, with the engaged state to apply and a callback; triggered and waitCount
 * start as false and 0.
 */
package com.dorbevan.commons.ui;

public class Hook {


  public boolean triggered;
  public int waitCount;

  float value;
  boolean engage;
  EngageCallback callback;


  public Hook(float value, boolean engage, EngageCallback callback){

    this.value = value;
    this.engage = engage;
    this.callback = callback;


  }

}
