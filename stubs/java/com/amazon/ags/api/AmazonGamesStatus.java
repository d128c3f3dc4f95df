/*
 * Stand-in for Amazon GameCircle (a game service, not served here): only what the project calls.
 */
package com.amazon.ags.api;

/** The stand-in service is always ready, so it never names a status. */
public enum AmazonGamesStatus
{
}
