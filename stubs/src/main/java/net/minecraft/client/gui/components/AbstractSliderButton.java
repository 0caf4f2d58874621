// Stand-in for a slider (Minecraft client): a value in 0..1 set by clicks or by the host, then applyValue/updateMessage.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    public double getValue() { return value; }

    /** Host: moves the slider to v (clamped to 0..1); a changed value is applied first, then the label is refreshed from it. */
    public void setValueFromHost(double v) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, v));
        if (value != old) applyValue();
        updateMessage();
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromHost((mouseX - (getX() + 4)) / (double) (width - 8));
    }
}
