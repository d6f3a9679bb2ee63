/*
 * Stands in for the product part of the app's server (www.server.example /qrnotes/srv/*).
 * Placeholder: the helper for the product endpoints replaces this file.
 */
package server;

final class ProductService {
	static void register(com.sun.net.httpserver.HttpServer server) {
	}
}
