// Stand-in for the Amazon Appstore SDK's request id.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
	private final String m_id = UUID.randomUUID().toString();

	public String toString() {
		return m_id;
	}
}
