package com.facebook.a;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class g_2 {
    private static final String a = g_2.class.getCanonicalName();
    private h b;

    public static a a() {
        return h.a();
    }

    public static g_2 a(Context application) {
        return new g_2(application, null, null);
    }

    public static void a(Application application) {
        h.a(application, null);
    }

    public static void a(Application application, String applicationId) {
        h.a(application, applicationId);
    }

    public static void a(Context context, String applicationId) {
        h.a(context, applicationId);
    }

    public static String b(Context context) {
        return h.a(context);
    }

    private g_2(Context context, String applicationId, com.facebook.AccessToken accessToken) {
        b = new h(context, applicationId, accessToken);
    }

    public void a(String eventName) {
        b.a(eventName);
    }

    public void a(String eventName, Bundle parameters) {
        b.a(eventName, parameters);
    }

    public void a(BigDecimal purchaseAmount, Currency currency) {
        b.a(purchaseAmount, currency);
    }

    public void b() {
        b.b();
    }

    public enum a {
        AUTO,
        EXPLICIT_ONLY
    }

    public static void c() {
        h.c();
    }

    public static String d() {
        return b_2.b();
    }
}
