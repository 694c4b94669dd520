package selection;

/**
 * One day of the quit sign-in list: its day number since the quit started and its state
 * (0 placeholder, 1 signed, 2 today, 3 can sign, 4 waiting, 5 just signed).
 */
public class DayStatus {
    int day;
    int state;

    public DayStatus(int day, int state) {
        this.day = day;
        this.state = state;
    }

    public int getDay() {
        return day;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
