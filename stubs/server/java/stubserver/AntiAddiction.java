/*
 * Server stand-in: what the SDKs' servers know of an account (its H5 login account) for real name
 * and anti-addiction, shared by their routes: one real-name record, written by both real-name
 * routes (the unified SDK's c=anti-addiction&a=realname, the H5 SDK's act_real_name), and the
 * play time of the day that the H5 SDK's online pings report. The servers' policy is read from
 * system properties each time the server starts (StubServer.start), e.g.
 * mvn -q exec:java@start -Dstub.realname=usdk:
 *   stub.realname                where a real name is required: "usdk" (the unified SDK's
 *                                anti-addiction query and orders), "h5" (the H5 SDK's pay and its
 *                                anti-addiction push) or "usdk,h5"; nowhere by default
 *   stub.realname.page           the page the unified SDK's servers ask for it with (myrn): "usdk"
 *                                (default: its own dialog, myrn 2) or "h5" (the H5 SDK's, myrn 1)
 *   stub.antiaddiction.interval  seconds until the unified SDK asks its query again (default 0:
 *                                once a login)
 */
package stubserver;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AntiAddiction {

    static volatile boolean usdkRequired;
    static volatile boolean h5Required;
    static volatile String myrn = "2";
    static volatile int queryInterval;

    /** account -> ID number of its real name. */
    private static final Map<String, String> idCardOf = new HashMap<>();
    /** "account date" -> seconds played that day. */
    private static final Map<String, Integer> played = new HashMap<>();

    private AntiAddiction() {
    }

    static synchronized void readPolicy() {
        List<String> where = Arrays.asList(System.getProperty("stub.realname", "").split(","));
        usdkRequired = where.contains("usdk");
        h5Required = where.contains("h5");
        myrn = "h5".equals(System.getProperty("stub.realname.page", "usdk")) ? "1" : "2";
        queryInterval = Integer.parseInt(System.getProperty("stub.antiaddiction.interval", "0"));
    }

    static synchronized void setIdCard(String account, String idCard) {
        idCardOf.put(account, idCard.toUpperCase());
    }

    /** Age of the account's real name; -1 without one. */
    static synchronized int age(String account) {
        String idCard = account == null ? null : idCardOf.get(account);
        return idCard == null ? -1 : ageOf(idCard);
    }

    /**
     * Age from the birth date of an ID number (18 digits: yyyymmdd at 7-14; 15 digits: yymmdd at
     * 7-12, born 19yy); -1 when it holds no birth date that has passed.
     */
    static int ageOf(String idCard) {
        String birth = idCard.matches("\\d{17}[\\dXx]") ? idCard.substring(6, 14)
                : idCard.matches("\\d{15}") ? "19" + idCard.substring(6, 12) : "";
        try {
            LocalDate date = LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE);
            return date.isAfter(LocalDate.now()) ? -1 : Period.between(date, LocalDate.now()).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    static synchronized void played(String account, int seconds) {
        played.merge(account + " " + LocalDate.now(), seconds, Integer::sum);
    }

    /**
     * The rule of play time (counted from what the H5 SDK's online pings report for the day): a
     * minor may play 60 minutes a day; an account without a real name may try the game for 3.
     */
    static synchronized boolean playTimeUsedUp(String account) {
        int minutes = played.getOrDefault(account + " " + LocalDate.now(), 0) / 60;
        int age = age(account);
        return age < 0 ? minutes >= 3 : age < 18 && minutes >= 60;
    }
}
