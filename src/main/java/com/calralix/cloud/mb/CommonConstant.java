/*
 * Shared constants for the SDK: version strings, the service host and its URL prefix, push field
 * names and the HTTP method enum.
 */
package com.calralix.cloud.mb;

/**
 * 共通定数
 * 
 */
class CommonConstant {
	
	// SDKバージョン
	static final String SDK_VERSION = "1.0.1";
	// API共通version
	static final String API_VERSION = "2013-09-01";
	
	// ドメイン
	static final String DOMAIN = "mb.api.cloud.calralix.com";
	/**
	 * CommonConnection strips this prefix from request URLs and signs DOMAIN as the host line, so
	 * request URLs must start with it.
	 */
	static final String DOMAIN_URL = "https://" + DOMAIN;
	
	// push項目名
	static final String CONTENT_NAME_DELIVERY_TIME = "deliveryTime";
	static final String CONTENT_NAME_DELIVERY_EXPIRATION_TIME = "deliveryExpirationTime";
	static final String CONTENT_NAME_IMMEDIATE_DELIVERY_FLAG = "immediateDeliveryFlag";
	
	static final String CONTENT_NAME_DEVICE_TOKEN = "deviceToken";
	static final String CONTENT_NAME_DEVICE_TYPE = "deviceType";
	
	static final String CONTENT_VALUE_ANDROID = "android";
	
	/**
	 * The constant names double, through toString, as the method text in the signed string.
	 */
	enum ConnectType {
		GET, POST, PUT, DELETE;
	}
	
}
