package com.zenvozo.ade.ui.screen;

import java.io.Serializable;

/**
 * Parameters a screen is opened with; they travel in the intent, so they are serializable.
 */
public abstract class TemplateParameters implements Serializable {
}
