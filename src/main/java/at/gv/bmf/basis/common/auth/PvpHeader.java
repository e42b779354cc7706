package at.gv.bmf.basis.common.auth;

import at.gv.bmf.basis.common.benutzer.PvpRole;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Enum describing the PVP headers.
 *
 */
public enum PvpHeader {
    NACHNAME("X-AUTHENTICATE-FamilyName"),
    VORNAME("X-AUTHENTICATE-GivenName"),
    VERSION("X-Version"),
    HAUSNUMMER("X-HAUSNR"),
    LAND("X-LAND"),
    ORT("X-ORT"),
    PLZ("X-PLZ"),
    STRASSE("X-STRASSE"),
    LANGUAGE("X-Language"),
    TXID("X-PVP-TXID"),
    GV_SEC_CLASS("X-AUTHENTICATE-gvSecClass"),
    /**
     * The raw value is "key#value" pairs separated by ';'. For example, "UI#123;FB#456" gives
     * {UID=123, FIRMENBUCHNUMMER=456}. If no known key appears, the result is marked empty rather
     * than holding an empty map.
     */
    GV_OU_KEYS("X-AUTHENTICATE-gvOuKeys", rawHeaderValue -> {
        HashMap<OuKey, String> converted = OuKey.fromHeader(rawHeaderValue);
        if (converted.isEmpty()) {
            return MappedHeader.empty();
        } else {
            return MappedHeader.with(converted);
        }
    }, Map.class),
    GV_OU_DOMAIN("X-AUTHENTICATE-gvOuDomain"),
    GV_OU_ID("X-AUTHENTICATE-gvOuId"),
    GV_GID("X-AUTHENTICATE-gvGid"),
    OU("X-AUTHENTICATE-Ou"),
    CN("X-AUTHENTICATE-cn"),
    MAIL("X-AUTHENTICATE-mail"),
    TEL("X-AUTHENTICATE-Tel"),
    USERID("X-AUTHENTICATE-UserID"),
    PARTICIPANTID("X-AUTHENTICATE-participantId"),
    GV_BPK("X-AUTHENTICATE-gvBpk"),
    /**
     * Expects two-digit day and month and a four-digit year. A new SimpleDateFormat is built per
     * call because that class is not thread-safe and this mapper is shared by every caller.
     * Parsing is lenient, so out-of-range days roll over, and text after the date is ignored.
     * Unparseable input throws instead of returning empty.
     */
    DATE_OF_BIRTH("X-AUTHENTICATE-DateOfBirth", new HeaderMapper<Calendar>() {
        private static final String DATE_OF_BIRTH_FORMAT = "dd.MM.yyyy";
        @Override
        public MappedHeader<Calendar> convert(String rawHeaderValue) {
			if (rawHeaderValue == null || rawHeaderValue.isEmpty()) {
				return MappedHeader.empty();
			}
			try {
				return MappedHeader.with(DateUtils.toCalendar(new SimpleDateFormat(DATE_OF_BIRTH_FORMAT).parse(rawHeaderValue)));
			} catch (ParseException e) {
				throw new RuntimeException(
						String.format("unable to parse date %s with format %s", rawHeaderValue, DATE_OF_BIRTH_FORMAT),
						e);
			}
		}
	}, Calendar.class),
    /**
     * Parses "role1(k=v,p);role2". Roles are split on ';' and parameters on ','. A role or
     * parameter that does not match is dropped silently, so a space after ';' drops that role. If
     * every role is dropped, the result is a non-empty MappedHeader holding an empty set. The
     * header name is lowercase, but lookup ignores case.
     */
    ROLES("x-authorize-roles", new HeaderMapper<HashSet>() {
		// @formatter:off
		// Rollenname
		private static final String PATTERN_ROLE = 
				"[A-Za-z0-9_\\-]+";
		// Parameter bestehen aus "[key=]value", die %s nehmen optional die Gruppennamen auf.
		// Value ist auf druckbare Zeichen beschraenkt.
		private static final String PATTERN_PARAM =
				"((%s[A-Za-z0-9_\\-]+)=)?(%s[\\x20-\\x7E\\xA0-\\xA3\\xA5\\xA7\\xA9-\\xB3\\xB5-\\xB7\\xB9-\\xBB\\xBF-\\xFF\\u20AC\\u0160\\u0161\\u017D\\u017E\\u0152\\u0153\\u0178]+)";
	    // The value class admits ',' and ';', but splitting happens first, so values never contain
	    // them. Named groups are used only in PARAM_PATTERN, because ROLE_PATTERN repeats the
	    // parameter pattern and Java rejects duplicate group names.
	    private final String PATTERN_PARAM_NAMED =
	    		String.format(PATTERN_PARAM, "?<parameterKey>", "?<parameterValue>");
	    private final String PATTERN_PARAM_PLAIN =
	    		String.format(PATTERN_PARAM, "", "");
		// hier kommt der rest zusammen, Rolle mit optionalen Parametern
	    private final Pattern ROLE_PATTERN = Pattern.compile(String.format(
	    		"^(?<role>%s)(\\((?<parameters>%s(,%s)*)?\\))?$", 
	    		PATTERN_ROLE, PATTERN_PARAM_PLAIN, PATTERN_PARAM_PLAIN));
	    
	    private final Pattern PARAM_PATTERN = Pattern.compile(PATTERN_PARAM_NAMED) ;
		//	@formatter:on
		
		@Override
		public MappedHeader<HashSet> convert(String rawHeaderValue) {
            if(StringUtils.isEmpty(rawHeaderValue)) {
                return MappedHeader.empty();
            }
            HashSet<PvpRole> roles = new HashSet<>();
            //roleName1(param1=value,param2);roleName2(another=value,andanother=anothervalue)
		    for (String rawRole : rawHeaderValue.split(";")) {
		        Matcher matcher = ROLE_PATTERN.matcher(rawRole);
	            if (matcher.matches()) {
	            	PvpRole role = new PvpRole(matcher.group("role"));
            	
		            String parameters = matcher.group("parameters");
	            	if(parameters != null) {
	            		for(String rawParameter : parameters.split(",")) {
	            			// parameter has the form [key=]value
				            Matcher parameterMatcher = PARAM_PATTERN.matcher(rawParameter);
				            // parameterKey and parameterValue
				            if(parameterMatcher.matches()) {
			            		// Without a "key=" prefix the key is null. "p" gives key null and
			            		// value "p"; "k=v=w" gives key "k" and value "v=w".
			            		String key = StringUtils.defaultIfBlank(parameterMatcher.group("parameterKey"), null);
					            String value = parameterMatcher.group("parameterValue");
					            role.getParameters().add(new PvpRole.Parameter(key, value));
				            }
	            		}
	            	}
	            	roles.add(role);
	            }
	        }
		    return MappedHeader.with(roles);
		}
	}, Collection.class), 
	HOST("X-ORIG-Hostinfo")
    ;

	/**
	 * The container decodes header bytes as ISO-8859-1, so re-encoding with it recovers the
	 * original bytes, which are then read as UTF-8. A UTF-8 "ü" arrives as "Ã¼" and comes back as
	 * "ü". Invalid UTF-8 bytes become replacement characters.
	 */
	private static final String PVP_HEADER_ENCODING = "ISO-8859-1";
	private static final String TARGET_ENCODING = "UTF-8";

    private String headerName;
    private HeaderMapper<?> headerMapper;
    private Class<?> expectedValueType;

    PvpHeader(String headerName) {
        // Plain headers keep the raw string. A null value gives a MappedHeader marked empty.
        this(headerName, MappedHeader::with, String.class);
    }

    <T> PvpHeader(String headerName, HeaderMapper<?> headerMapper, Class<T> expectedValueType) {
        this.headerName = headerName;
        this.headerMapper = headerMapper;
        this.expectedValueType = expectedValueType;
    }

    /**
     * Parse the {@link PvpHeader}s from the {@code headerMap}.
     * The header map constitutes from the header name and a single value or a list containing the value.
     * @param headerMap the map containing the headers
     * @return 
     * map of pvp attributes
     */
	public static Map<PvpHeader, MappedHeader<? extends Serializable>> parseAsMap(Map<String, ?> headerMap) {
        // Every constant gets an entry, but a header missing from the map maps to null, not to an
        // empty MappedHeader. No encoding conversion is applied here. Mapper exceptions propagate.
        Map<String, String> flatHeaderMap = MapUtils.asFlatMap(headerMap);
        Map<PvpHeader, MappedHeader<? extends Serializable>> pvpAttributes = new HashMap<>();
        for (PvpHeader pvpHeader : PvpHeader.values()) {
            pvpAttributes.put(pvpHeader, pvpHeader.headerValue(flatHeaderMap));
        }
        return pvpAttributes;
    }

    /**
     * @param request to provide all header elements that are mapped by this map
     * @param headerEncoding used to decode the header on the servers side
     * @see #parseAsMap(Map)
     * @return 
     * map of pvp attributes
     */
    public static Map<PvpHeader, MappedHeader<? extends Serializable>> parseAsMap(HttpServletRequest request, String headerEncoding) {
        // Unlike the map variant, every entry is non-null: a missing header reaches the mapper as
        // null and becomes empty.
        Map<PvpHeader, MappedHeader<? extends Serializable>> pvpAttributes = new HashMap<>();
        for (PvpHeader pvpHeader : PvpHeader.values()) {
            pvpAttributes.put(pvpHeader, pvpHeader.headerValue(request, headerEncoding));
        }
        return pvpAttributes;
    }

    /**
     * @param request to provide all header elements that are mapped by this map
     * @see #parseAsMap(HttpServletRequest, String)
     * @see #PVP_HEADER_ENCODING
     * @return 
     * map of pvp attributes
     */
    public static Map<PvpHeader, MappedHeader<? extends Serializable>> parseAsMap(HttpServletRequest request) {
        return parseAsMap(request, PVP_HEADER_ENCODING);
    }

	/**
	 * 
	 * reads the raw {@code PvpHeader} value as a string from the request
	 * @param request where to get the header value from
	 * @return the raw header value as a string or {@code null} if no such header exists
	 * @see #rawHeaderValue(HttpServletRequest, String)
	 */
	 public String rawHeaderValue(HttpServletRequest request) {
        return rawHeaderValue(request, PVP_HEADER_ENCODING);
    }
	
    /**
     * reads the raw {@code PvpHeader} value as a string from the request
     *
     * @param request where to get the header value from
     * @param headerEncoding used to decode the header on the servers side
     * @return
     * raw header value as a string or {@code null} if no such header exists
     */
	 public String rawHeaderValue(HttpServletRequest request, final String headerEncoding) {
        // header names are compared case-insensitively
    	String rawHeader=null;
        // The first name matching case-insensitively wins, and getHeader then returns only the
        // first value of that header.
        for (Enumeration<String> headerNames = request.getHeaderNames();  headerNames.hasMoreElements(); ) {
            String headerName = headerNames.nextElement();
        	if(this.headerName.equalsIgnoreCase(headerName)) {
        		rawHeader = request.getHeader(headerName);
        		break ;
        	}
        }
        if(rawHeader == null) {
        	return null;
        }
        try {
            return new String(rawHeader.getBytes(headerEncoding), TARGET_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(
					String.format("one of the encodings %s (source) or %s (target) is not supported", 
							PVP_HEADER_ENCODING, TARGET_ENCODING), e);
		}
    }

    public MappedHeader<? extends Serializable> headerValue(HttpServletRequest request) {
		return headerValue(request, PVP_HEADER_ENCODING);
	}

    public MappedHeader<? extends Serializable> headerValue(Map<String, String> requestHeaders) {
        // If several keys differ only in case, which one wins depends on the map's iteration
        // order. Returns null when no key matches.
        return requestHeaders.entrySet().stream()
                // header names are compared case-insensitively
                .filter(requestHeaderPair -> headerName.equalsIgnoreCase(requestHeaderPair.getKey()))
                .findFirst()
                .map(requestHeaderPair -> headerMapper.convert(requestHeaderPair.getValue()))
                .orElse(null);
    }
    
    public MappedHeader<? extends Serializable> headerValue(HttpServletRequest request, String headerEncoding) {
    	return headerMapper.convert(rawHeaderValue(request, headerEncoding));
    }

    /**
     * describes a header that was mapped into an enum or some other datatype for internal use
     *
     * @param <T> the type of the mapped (expected) value
     */
    public static class MappedHeader<T extends Serializable> {
        /**
         * One instance serves all types. The unchecked cast in empty() never fails at use because
         * the value is always null. with(null) yields an equal-acting but distinct instance, so
         * test with isEmpty(), not identity.
         */
        private static final MappedHeader<?> EMPTY = new MappedHeader<>(null);

        private T mappedValue;
        private boolean empty = true;

        private MappedHeader(T mappedValue) {
            this.mappedValue = mappedValue;
            if (this.mappedValue != null) {
                empty = false;
            }
        }

        public static <T extends Serializable> MappedHeader<T> with(T mappedValue) {
            return new MappedHeader<>(mappedValue);
        }

        public static <T extends Serializable> MappedHeader<T> empty() {
            return (MappedHeader<T>) EMPTY;
        }

        public T getMappedValue() {
            return mappedValue;
        }

        public boolean isEmpty() {
            return empty;
        }
    }


    /**
     * @return The header name
     */
    public String headerName() {
        return getHeaderName();
    }

    /**
     * @return the headerName
     */
    public String getHeaderName() {
        return headerName;
    }

    /**
     * The type is declared, not checked: GV_OU_KEYS declares Map and ROLES Collection, while the
     * values are HashMap and HashSet.
     */
    public Class<?> expectedValueType() {
        return getExpectedValueType();
    }

    /**
     * Type of the expected mapped value
     *
     * @return type of the expected mapped value
     */
    public Class<?> getExpectedValueType() {
        return expectedValueType;
    }


    public enum OuKey {
        UID("UI"),
        FIRMENBUCHNUMMER("FB"),
        ZVR("VR"),
        ERSB("ER"),
        EORI("ERI");

        /**
         * Enum static fields are initialized after the constants, so the static block can read
         * values(). Raw keys are case-sensitive.
         */
        private static final Map<String, OuKey> BY_RAW_KEY = new HashMap<>();

        static {
            for (OuKey ouKey : values()) {
                BY_RAW_KEY.put(ouKey.rawKey, ouKey);
            }
        }

        private String rawKey;

        OuKey(String rawKey) {
            this.rawKey = rawKey;
        }

        /**
         * Unknown keys are skipped, and later duplicates overwrite earlier ones. Only the text
         * between the first and second '#' is kept. A known key without '#' throws
         * ArrayIndexOutOfBoundsException.
         */
        public static HashMap<OuKey, String> fromHeader(String rawHeader) {
            if (StringUtils.isEmpty(rawHeader)) {
                return new HashMap<>(0);
            }
            HashMap<OuKey, String> ouKeyMap = new HashMap<>();
            for (String keyValue : rawHeader.split(";")) {
                String[] keyValuePair = keyValue.split("#");
                OuKey ouKey = BY_RAW_KEY.get(keyValuePair[0]);
                if (ouKey != null) {
                    ouKeyMap.put(ouKey, keyValuePair[1]);
                }
            }
            return ouKeyMap;
        }
    }

    /**
     * Maps a raw header value into a {@link MappedHeader} of the given type
     *
     * @param <T> output type of the value mapper function
     */
    private interface HeaderMapper<T extends Serializable> {
        MappedHeader<T> convert(String rawHeaderValue);
    }

    public static final class MapUtils {
        private MapUtils() {
        	/*Privater Konstruktor, nicht verwendet*/
        }

        /**
         * @param input map that might be used as is or transformed
         * @return map with a single value per header name
         */
        public static Map<String, String> asFlatMap(Map<String, ?> input) {
            // Null or empty input yields an immutable empty map.
            if (input == null || input.isEmpty()) {
                return Collections.emptyMap();
            }
            Map<String, String> usedMap = (Map<String, String>) input;

            // Only the first value is inspected. If it is a Collection, every value must be one,
            // or a ClassCastException follows, and an empty collection becomes "". Otherwise the
            // input itself is returned, neither copied nor checked.
            Object firstValue = input.entrySet().iterator().next().getValue();
            if (firstValue instanceof Collection) { // flatten map to use only the first value of each header
                usedMap = input.entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey,
                                (e) -> ((Collection<String>) e.getValue()).stream()
                                        .findFirst()
                                        .orElse("")
                        ));
            }
            return usedMap;
        }
    }
}
