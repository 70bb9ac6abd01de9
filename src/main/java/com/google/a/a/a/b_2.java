package com.google.a.a.a;

import com.google.android.gms.ads.a.d;

final class b_2 extends com.google.android.gms.ads.a_2 {

  private final a_2 a;

  private final d b;

  public b_2(a_2 owner, d listener) {
    a = owner;
    b = listener;
  }

  @Override
  public void a() {
    b.a(a);
  }

  @Override
  public void a(int errorCode) {
    b.a(a, errorCode);
  }

  @Override
  public void b() {
    b.e(a);
    b.b(a);
  }

  @Override
  public void c() {
    b.c(a);
  }

  @Override
  public void d() {
    b.d(a);
  }

}
