package boostutils;

/** A temperature in whole degrees Celsius, also given in Fahrenheit. */
public class TemperatureReading {
    private int celsius;

    public int getCelsius() {
        return celsius;
    }

    public void setCelsius(int celsius) {
        this.celsius = celsius;
    }

    public int getFahrenheit() {
        return Math.round(celsius * 9f / 5f + 32);
    }
}
