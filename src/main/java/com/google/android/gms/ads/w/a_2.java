/*
 * Holds seven public int constants, s1 to s7, with consecutive values; nothing in this class reads
 * or changes them.
 */
package com.google.android.gms.ads.w;

public final class a_2
{
  public static final int s1 = 2131689534;
  public static final int s2 = 2131689535;
  public static final int s3 = 2131689536;
  public static final int s4 = 2131689537;
  public static final int s5 = 2131689538;
  public static final int s6 = 2131689539;
  public static final int s7 = 2131689540;
}
