/*
 * Mutable holder that pairs a reply body with a done flag.
 */
package mobile.client.app.core.model

class ResponseHolder(var body: String, var done: Boolean)
