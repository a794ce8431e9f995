package com.norvetra.base.view;

/**
 * Base view interface
 */
public interface BaseView {
}
