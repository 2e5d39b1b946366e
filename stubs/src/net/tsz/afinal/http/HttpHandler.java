/*
 * Replacement for afinal's handle on a running request, which no registry serves; the app only
 * keeps it.
 */
package net.tsz.afinal.http;

public class HttpHandler<T> {
}
