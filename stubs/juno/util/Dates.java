// Stand-in replacement of the unavailable "juno" library, written for this project:
// only the members the project calls.
package juno.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

public class Dates {

  /** ISO date-time with an optional offset: Z, +01, +0100 or +01:00. */
  private static final DateTimeFormatter ISO = new DateTimeFormatterBuilder()
      .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME).appendPattern("[XXX][XX][X]").toFormatter();

  public static String dateTimeFormat(Date date) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
  }

  public static String dateFormat(Date date) {
    return new SimpleDateFormat("yyyy-MM-dd").format(date);
  }

  /** The current date and time in the given pattern. */
  public static String format(String pattern) {
    return new SimpleDateFormat(pattern).format(new Date());
  }

  /**
   * Accepts "yyyy-MM-dd HH:mm:ss", ISO "yyyy-MM-dd'T'HH:mm:ss[.SSS][offset]" and "yyyy-MM-dd".
   * Times without an offset are local.
   */
  public static Date toDate(String text) {
    try {
      if (text.length() == 10)
        return toDate(LocalDate.parse(text).atStartOfDay());
      if (text.length() > 10 && text.charAt(10) == ' ')
        return toDate(LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
      TemporalAccessor t = ISO.parseBest(text, OffsetDateTime::from, LocalDateTime::from);
      return t instanceof OffsetDateTime ? Date.from(((OffsetDateTime) t).toInstant()) : toDate((LocalDateTime) t);
    } catch (DateTimeParseException | NullPointerException e) {
      throw new IllegalArgumentException("Invalid date: " + text, e);
    }
  }

  private static Date toDate(LocalDateTime t) {
    return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
  }
}
