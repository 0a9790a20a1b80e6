/*
 * An interface of eight callbacks that return nothing; one takes an int and one takes a b_2.
 */
package com.google.android.gms.ads.z;

public abstract interface d
{
  public abstract void Z();
  
  public abstract void a(int paramInt);
  
  public abstract void a(b_2 paramb);
  
  public abstract void a0();
  
  public abstract void b0();
  
  public abstract void g0();
  
  public abstract void k();
  
  public abstract void l();
}
