/*
 * Command identifiers that go with each request and come back in its RequestResult.
 */
package com.lanravex.android.arc.util;

public enum RemoteCommand {
	getControlList, preProcRemoteStart, lockerDefaultLoad, getMobleBinaryCore, endRemoteResult, getRegistDeviceInfo, registDeivce
}
