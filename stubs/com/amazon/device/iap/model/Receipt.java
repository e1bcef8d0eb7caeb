// Stand-in for the Amazon Appstore SDK's purchase receipt.
package com.amazon.device.iap.model;

/**
 * Holds no purchase or cancel date, unlike the SDK's Receipt.
 */
public final class Receipt {
	private final String m_receiptId;
	private final String m_sku;
	private final ProductType m_productType;
	private final boolean m_canceled;

	public Receipt(String receiptId, String sku, ProductType productType, boolean canceled) {
		m_receiptId = receiptId;
		m_sku = sku;
		m_productType = productType;
		m_canceled = canceled;
	}

	public String getReceiptId() { return m_receiptId; }
	public String getSku() { return m_sku; }
	public ProductType getProductType() { return m_productType; }
	public boolean isCanceled() { return m_canceled; }
}
