/*
 * Callback contract for a push result: a flag, the alias and tags.
 */
package com.norvetra.service;

import java.util.Set;

public interface PushListener {

    void onResult(int flag, String alias, Set<String> tags);
}
