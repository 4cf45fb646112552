package app.mobile;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class FormState {
        // - дата формы
    public Date date;

        // - сумма платежа
    public double amount;

        // - сбрасываем состояние формы
    public FormState()
    {
        // устанавливаем текущую дату
            // - получаем текущую дату
        final Calendar cal1 = Calendar.getInstance();
        final Calendar cal2 = Calendar.getInstance();
        cal2.setTime(cal1.getTime());

            // - создаем новую модель даты
            //   только для нашей формы, время из даты удалено
        this.date = new GregorianCalendar(cal2.get(Calendar.YEAR),
                                          cal2.get(Calendar.MONTH),
                                          cal2.get(Calendar.DAY_OF_MONTH)).getTime();

        // устанавливаем сумму платежа
        this.amount = 0d;
    }
}
