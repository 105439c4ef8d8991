// Stand-in for the old Umeng social SDK (com.umeng.socialize.exception): a sign-in failure.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
