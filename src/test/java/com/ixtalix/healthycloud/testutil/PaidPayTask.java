package com.ixtalix.healthycloud.testutil;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * Test-only: lets a test set the billing stand-in to paid. Unless a test sets {@link #paid}, the
 * stand-in's own answer (unpaid) is given.
 */
@Implements(PayTask.class)
public class PaidPayTask {
    public static boolean paid;

    @RealObject
    private PayTask real;

    @Implementation
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (!paid) {
            return reflector(PayTaskReflector.class, real).payV2(orderInfo, showPayLoading);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        return result;
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        Map<String, String> payV2(String orderInfo, boolean showPayLoading);
    }
}
