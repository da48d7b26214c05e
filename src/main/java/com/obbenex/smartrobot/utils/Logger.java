package com.obbenex.smartrobot.utils;

import android.util.Log;

/**
 * 로그 메시지를 안드로이드 로그 또는 콘솔 표준 출력으로 기록하는 기능을 갖고 있다.
 * <p>
 * 기록할 로그의 레벨을 변경할 수 있다. 상대적으로 높은 레벨의 로그만 기록된다.
 * 예를 들어 레벨을 {@link LogLevel#INFO}로 지정하면 {@link LogLevel#DEBUG} 이하의 로그는 기록되지 않는다.
 * </p>
 * <p>
 * 레벨은 다음과 같다.
 * <ol>
 * <li>{@link LogLevel#VERBOSE}</li>
 * <li>{@link LogLevel#DEBUG}</li>
 * <li>{@link LogLevel#INFO}</li>
 * <li>{@link LogLevel#WARNING}</li>
 * <li>{@link LogLevel#ERROR}</li>
 * </ol>
 * </p>
 */
public class Logger
{
    /**
     * Constant order is severity order. Filtering compares ordinal(), so inserting or reordering
     * constants changes what gets logged.
     */
    public enum LogLevel
    {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }

    /**
     * 콘솔에 표준 출력을 사용할지 설정한다.
     * 테스트 유닛에서 정상 동작을 위해 사용하며 일반적인 어플리케이션은 사용하지 않는다.
     */
    private static boolean isStandardOutput = false;

    /**
     * 기록하는 로그의 레벨.
     */
    private static LogLevel logLevel = LogLevel.VERBOSE;

    /**
     * 콘솔에 로그를 표준 출력하도록 설정한다.
     *
     * @param isStandardOutput 표준 출력을 사용할 경우 true
     */
    public static void setStandardOutput(boolean isStandardOutput)
    {
        Logger.isStandardOutput = isStandardOutput;
    }

    /**
     * 로그 기록 레벨을 설정한다.
     *
     * @param logLevel
     *            설정할 로그 레벨
     */
    public static void setLogLevel(LogLevel logLevel) {
        // A null level would make every log call throw at ordinal().
        Logger.logLevel = logLevel;
    }

    /**
     * Verbose 레벨의 로그를 기록한다.
     *
     * @param tag 태그 문자열
     * @param message 기록할 로그 메시지
     */
    public static void v(String tag, String message) {
        Logger.v(tag, message, null);
    }

    /**
     * Verbose 레벨의 로그를 기록한다.
     *
     * @param tag 태그 문자열
     * @param message 기록할 로그 메시지
     * @param throwable 기록할 예외
     */
    public static void v(String tag, String message, Throwable throwable) {
        // This passes only when the level is VERBOSE (0). With INFO (2), for example, 2 <= 0 fails
        // and the message is dropped.
        if (logLevel.ordinal() <= LogLevel.VERBOSE.ordinal()) {
            if (!isStandardOutput) {
                Log.v(tag, message, throwable);
            } else {
                System.out.println("V | " + tag + " | " + message + (throwable != null ? " | " + throwable: ""));
            }
        }
    }

    /**
     * Debug 레벨의 로그를 기록한다.
     *
     * @param tag 태그 문자열
     * @param message 기록할 로그 메시지
     */
    public static void d(String tag, String message) {
        Logger.d(tag, message, null);
    }

    /**
     * Debug 레벨의 로그를 기록한다.
     *
     * @param tag 태그 문자열
     * @param message 기록할 로그 메시지
     * @param throwable 기록할 예외
     */
    public static void d(String tag, String message, Throwable throwable) {
        if (logLevel.ordinal() <= LogLevel.DEBUG.ordinal()) {
            if (!isStandardOutput) {
                Log.d(tag, message, throwable);
            } else {
                System.out.println("D | " + tag + " | " + message + (throwable != null ? " | " + throwable: ""));
            }
        }
    }

    /**
     * Information 레벨의 로그를 기록한다.
     *
     * @param tag 태그 문자열
     * @param message 기록할 로그 메시지
     */
    public static void i(String tag, String message) {
        Logger.i(tag, message, null);
    }

    /**
     * Information 레벨의 로그를 기록한다.
     *
     * @param tag 태그 문자열
     * @param message 기록할 로그 메시지
     * @param throwable 기록할 예외
     */
    public static void i(String tag, String message, Throwable throwable) {
        // With level INFO, 2 <= 2 passes. With WARNING, 3 <= 2 fails and the message is dropped.
        if (logLevel.ordinal() <= LogLevel.INFO.ordinal()) {
            if (!isStandardOutput) {
                Log.i(tag, message, throwable);
            } else {
                System.out.println("I | " + tag + " | " + message + (throwable != null ? " | " + throwable: ""));
            }
        }
    }

    /**
     * Warning 레벨의 로그를 기록한다.
     *
     * @param tag 태그 문자열
     * @param message 기록할 로그 메시지
     */
    public static void w(String tag, String message) {
        Logger.w(tag, message, null);
    }

    /**
     * Warning 레벨의 로그를 기록한다.
     *
     * @param tag 태그 문자열
     * @param message 기록할 로그 메시지
     * @param throwable 기록할 예외
     */
    public static void w(String tag, String message, Throwable throwable) {
        if (logLevel.ordinal() <= LogLevel.WARNING.ordinal()) {
            if (!isStandardOutput) {
                Log.w(tag, message, throwable);
            } else {
                System.out.println("W | " + tag + " | " + message + (throwable != null ? " | " + throwable: ""));
            }
        }
    }

    /**
     * Error 레벨의 로그를 기록한다.
     *
     * @param tag 태그 문자열
     * @param message 기록할 로그 메시지
     */
    public static void e(String tag, String message) {
        Logger.e(tag, message, null);
    }

    /**
     * Error 레벨의 로그를 기록한다.
     *
     * @param tag 태그 문자열
     * @param message 기록할 로그 메시지
     * @param throwable 기록할 예외
     */
    public static void e(String tag, String message, Throwable throwable) {
        // ERROR has the highest ordinal, so errors are logged at every level.
        if (logLevel.ordinal() <= LogLevel.ERROR.ordinal()) {
            if (!isStandardOutput) {
                Log.e(tag, message, throwable);
            } else {
                // In standard-output mode only errors go to System.err with a full stack trace.
                // Other levels print just the throwable's toString().
                System.err.println("E | " + tag + " | " + message + (throwable != null ? " | " + throwable: ""));
                if (throwable != null) {
                    throwable.printStackTrace(System.err);
                }
            }
        }
    }
}
