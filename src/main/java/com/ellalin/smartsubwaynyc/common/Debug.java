/*
 * Debug logging helpers. HooLog joins a class name, label and value into one line under the tag
 * "Hoo". byunLog prefixes a value with the file and method name read from the current stack trace.
 */
package com.ellalin.smartsubwaynyc.common;

import android.util.Log;

public class Debug {

    /**
     *  1. @description : 디버깅용 메서드.
     *
     *  2. @param clazz
     *  3. @param label
     *  4. @param data
     */
    public static void HooLog(Class clazz, String label, Object data) {
        // Each missing part becomes an empty string, so HooLog(App.class, "copy db err", e) logs
        // "App : copy db err = " followed by e.toString().
        String strClass = clazz == null ? "" : clazz.getSimpleName() + " : ";
        String strMsg = label == null ? "" : label + " = ";
        String strResult = strClass + strMsg + (data == null ? "" : data.toString());
        Log.d("Hoo", strResult);
    }

    public static void byunLog(Object value) {
        final int index = 3;    // Log를 호출한 Class/Method 정보를 얻어오기 위해
        StackTraceElement stacks = Thread.currentThread().getStackTrace()[index];
        // A null value still logs the file and method, just without the trailing value.
        if (value == null) {
            Log.i("byun", stacks.getFileName() + "\t" + stacks.getMethodName());
        } else {
            Log.i("byun", stacks.getFileName() + "\t" + stacks.getMethodName() + "\t\t" + value.toString());
        }
    }
}
