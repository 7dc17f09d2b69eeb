/*
 * A bare Exception subtype carrying no message or cause of its own.
 */
package pro.dorlevia.ftl.euvic.core.api

class TooManyCallsException : Exception()
