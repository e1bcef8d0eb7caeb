// Stand-in for KT olleh's in-app API response base.
package com.kt.olleh.inapp.net;

public class Response {
}
