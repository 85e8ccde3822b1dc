package de.belvitix.ralbus.umgebungssuche

import android.widget.ZoomButtonsController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowZoomButtonsController

/**
 * osmdroid 6.0's MapView switches the framework's zoom buttons in its constructor; Robolectric's
 * own shadow builds them without their views, so these calls would fail. The buttons stay hidden.
 */
@Implements(ZoomButtonsController::class)
class ZoomKnoepfeShadow : ShadowZoomButtonsController() {
    @Implementation
    protected fun setZoomInEnabled(enabled: Boolean) {}

    @Implementation
    protected fun setZoomOutEnabled(enabled: Boolean) {}

    @Implementation
    protected fun setVisible(visible: Boolean) {}
}
