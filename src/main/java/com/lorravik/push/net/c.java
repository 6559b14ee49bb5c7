package com.lorravik.push.net;

/**
 * Receives the outcome of a b_2 request: a(body) for an HTTP 2xx answer, b(error) otherwise.
 */
public interface c {

	void a(String body);

	void b(String error);
}
