/*
 * Builds a logged message that carries its sender together with an IRenderContext2D, which
 * receivers read back through getRenderContext.
 */
package com.ixvevio.drawing.utility;

import com.ixvevio.core.utility.messaging.LoggedMessageBase;
import com.ixvevio.drawing.common.IRenderContext2D;

public class RenderedMessage extends LoggedMessageBase {

    private final IRenderContext2D renderContext;

    public RenderedMessage(final Object sender, final IRenderContext2D renderContext) {
        super(sender);
        this.renderContext = renderContext;
    }

    public final IRenderContext2D getRenderContext() {
        return renderContext;
    }
}
