/*
 * Open subclass of AbstractScreen that adds nothing, for screens to extend.
 */
package app.ui

import ul.AbstractScreen

open class BaseScreen : AbstractScreen();
