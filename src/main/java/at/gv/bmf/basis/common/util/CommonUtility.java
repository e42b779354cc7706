package at.gv.bmf.basis.common.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.collections4.Transformer;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers for environment, host, indicator flags and string matching. Environment and
 * display name are process-wide static state.
 */
public abstract class CommonUtility {

    private static final Log LOG = LogFactory.getLog(CommonUtility.class);

    @Deprecated // only here to preserve XMLCalendar transformation for createXMLCalendarDate
    private static DatatypeFactory datatypeFactory;

    private static String environment;

    private static String displayName;

    public static final String INDIKATOR_JA = "J";

	public static final String INDIKATOR_NEIN = "N";

    static {
        try {
            datatypeFactory = DatatypeFactory.newInstance();
        } catch (Exception ex) {
            throw new RuntimeException("XML DatatypeFactory could not be created", ex);
        }
    }

    private CommonUtility() {
    }

    public static String getEnvironment() {
        String environ = environment;
        // The fallback reads the system property on every call, and the warning repeats each time
        // while no environment was injected.
        if (environ == null) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("environment was not set via UnifiedPropertyPlaceholderConfigurer - using fallback via systemproperty appl.system");
            }
            environ = System.getProperty("appl.system");
        }
        return environ;
    }

    public static String getEnvironmentGracefully() {
        String environ = getEnvironment();
        if (environ == null) {
            // Only Windows hosts default to "entw". Anywhere else a missing environment is a hard
            // failure. The result is always lower case.
            if (!isWindows()) {
                throw new RuntimeException(
                        "couldn't detect environment, not injected via jndi or system property 'appl.system' no set. please configure jvm.");
            }
            environ = "entw";
        }
        return environ.toLowerCase();
    }

    public static String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the host name.
     * 
     * @return the host name
     */
    public static String getHostName() {
        String ret;
        try {
            // The checked lookup failure is rethrown unchecked, so callers get either a name or a
            // RuntimeException.
            ret = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
        return ret;
    }

    /**
     * Method to transform one Array into another of equal length by mapping each element of the input array to the
     * computed element in the output array.
     * 
     * @param inArray
     * @param transformer
     * @return Collection as List
     */
    public static <I, O> Collection<O> transformArray(I[] inArray, Transformer<I, O> transformer) {
        // A null array throws here. The list is presized, and its order and length match the
        // input.
        List<O> result = new ArrayList<O>(inArray.length);
        for (I inObject : inArray) {
            result.add(transformer.transform(inObject));
        }
        return result;
    }

    /**
     * For the given String indikator value the associated boolean value is returned. In case of "J" true is returned,
     * any other value results in false.
     * 
     * @param indikator
     * @return associated boolean value
     */
    public static boolean indikatorValue(String indikator) {
        // Null, "N" and a lower case "j" all map to false.
        return INDIKATOR_JA.equals(indikator);
    }

    /**
     * For the given boolean indikator value the associated String value is returned. In case of "true" "J" is returned,
     * in case "false" is given "N" is returned.
     * 
     * @param indikator
     * @return associated String value
     */
    public static String indikatorValue(boolean indikator) {
        if (indikator) {
            return INDIKATOR_JA;
        }
        return INDIKATOR_NEIN;
    }

    /**
     * Create a <code>XMLGregorianCalendar</code> type representing an <code>xsd::date</code>. Only the date portion of
     * the <code>xsd::date</code> is used; the time components are left undefined and the timezone is set to
     * <code>0</code>.
     * 
     * For timezone support consider using {@link CommonDateUtility#createXMLGregorianCalendar(Date)}.
     * 
     * @param date representing the Date used to set the <code>XMLGregorianCalendar</code>'s Date.
     * @return <code>XMLGregorianCalendar</code> created from <code>java.util.Date</code>.
     */
    @Deprecated
    public static XMLGregorianCalendar createXMLCalendarDate(final Date date) {
        if (date == null) {
            return null;
        }

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final int year = calendar.get(Calendar.YEAR);
        // calendar.get( Calendar.MONTH) is zero-based
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The timezone 0 marks the value as UTC. The day itself comes from the default zone, so
        // near midnight it can differ from the UTC day of the same instant.
        return datatypeFactory.newXMLGregorianCalendarDate(year, month, day, 0);
    }

    public static boolean isWindows(){
    	// A missing os.name becomes an empty string, so the result is false rather than an
    	// exception.
    	String os = StringUtils.defaultString(System.getProperty("os.name"), "").toLowerCase();  
    	if(os.startsWith("windows")){
    		return true;
    	}else{
    		return false;
    	}
    }

	public static boolean in(String checkValue, String... potentialMatches) {
		if (potentialMatches == null) {
			return false;
		} else {
			for (String check : potentialMatches) {
				// StringUtils.equals treats two nulls as equal, so a null checkValue matches a
				// null entry.
				if (StringUtils.equals(checkValue, check)) {
					return true;
				}
			}
			return false;
		}
	}

	public static boolean contains(String checkValue, String... potentialMatches) {
		if ((potentialMatches == null) || (checkValue == null)) {
			return false;
		} else {
			for (String check : potentialMatches) {
				// A null entry never matches, because StringUtils.contains returns false for a
				// null search string.
				if (StringUtils.contains(checkValue, check)) {
					return true;
				}
			}
			return false;
		}
	}

    public static void setEnvironment(String environment) {
        // An existing value is overwritten anyway. The warning only records the second call.
        if (CommonUtility.environment != null) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(String.format("environment has already been defined as [%s] - is this an intendet call?",
                                       CommonUtility.environment));
            }
        }
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("setting static environment name to [%s]", environment));
        }
        CommonUtility.environment = environment;
    }

    public static void setDisplayName(String displayName) {
        if (CommonUtility.displayName != null) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(String.format("displayName has already been defined as [%s] - is this an intendet call?",
                                       CommonUtility.displayName));
            }
        }
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("setting static displayName to [%s]", displayName));
        }
        CommonUtility.displayName = displayName;
    }
    
    /**
     * Get the contents of the property "PROPERTY_FILE_DIR" that was provided as a system property.
     * The string "file://" is removed from the property value.
     * 
     * @return the property value without "file://"
     */
    public static String readPropertyFileDir() {
        String propertyFileDir = System.getProperty("PROPERTY_FILE_DIR");
        return StringUtils.replace(propertyFileDir, "file://", "");
    }


}
