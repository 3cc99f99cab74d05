/*
 * Integer status codes: one success value and numbered error categories.
 */
package com.zeus.googleiap.base.api;

public interface SDKCode {

	int SERVER_RESPONSE_SUCCESS = 1;

	int NETWORK_ERROR = 1001;

	int JSON_ERROR = 1002;

	int OTHER_ERROR = 1003;

	int PARAMS_ERROR = 2001;
}
