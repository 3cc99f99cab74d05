package com.zeus.googleiap;

public final class R {
	private R() {}
}
