/*
 * Stand-in for Amazon GameCircle (a game service, not served here): only what the project calls.
 */
package com.amazon.ags.api;

public interface AGResponseCallback<T>
{
    void onComplete(T response);
}
