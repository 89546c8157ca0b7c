/*
 * Empty marker interface: implementers take on the type alone and no methods.
 */
package common.ui.base.screen.contract;

public interface ScreenContract {
}
