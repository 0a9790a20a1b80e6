/*
 * An interface of two abstract getters: Q returns an int and n returns a String.
 */
package com.google.android.gms.ads.z;

public abstract interface b_2
{
  public abstract int Q();
  
  public abstract String n();
}
