/*
 * Builds a User from a map of PVP headers to mapped values. authorize hands the map to the private
 * enum PvpUserProperty, where each constant pairs one header with a Mapper that writes that
 * header's value onto the User. map walks the constants in declaration order, looks up each
 * constant's header, skips null or empty entries, and applies the mapper. The result is null only
 * when no header matched at all. Some headers feed more than one constant, such as GV_OU_KEYS and
 * GV_OU_ID, and several mappers leave the User unchanged.
 */
package at.gv.bmf.basis.common.auth.service.impl;

import at.gv.bmf.basis.common.auth.AuthorisationParameterService;
import at.gv.bmf.basis.common.auth.PvpHeader;
import at.gv.bmf.basis.common.auth.PvpHeader.MappedHeader;
import at.gv.bmf.basis.common.auth.PvpHeader.OuKey;
import at.gv.bmf.basis.common.benutzer.PvpRole;
import at.gv.bmf.basis.common.benutzer.User;
import at.gv.bmf.basis.common.benutzer.User.IdBegriff;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AuthorisationParameterServicePvp
        implements
        AuthorisationParameterService<User, Map<PvpHeader, MappedHeader<? extends Serializable>>> {

    /**
     * Returns null rather than an empty User when none of the known headers is present and
     * non-empty in authParameter.
     */
    public User authorize(Map<PvpHeader, MappedHeader<? extends Serializable>> authParameter) {
        return PvpUserProperty.map(authParameter);
    }

    /**
     * Each constant's mapper must accept the exact value type that its header's MappedHeader
     * holds. map casts every mapper to Mapper<Serializable>, so a mismatch shows up only as a
     * ClassCastException when the mapper runs.
     */
    private static enum PvpUserProperty {

        ID(PvpHeader.GV_GID, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setId(parameter);
                return user;
            }
		}),
        VORNAME(PvpHeader.VORNAME, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setVorname(parameter);
                return user;
            }
        }),
        NACHNAME(PvpHeader.NACHNAME, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setNachname(parameter);
                return user;
            }
        }),
        NAME(PvpHeader.CN, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setAnzeigename(parameter);
                return user;
            }
        }),
        /**
         * Expects a Calendar value, unlike most constants here, which take a String.
         */
        GEBURTSDATUM(PvpHeader.DATE_OF_BIRTH, new Mapper<Calendar>() {
            public User map(Calendar parameter, User user) {
                user.setGeburtsdatum(parameter);
                return user;
            }
        }),
        HAUSNUMMER(PvpHeader.HAUSNUMMER, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setHausnummer(parameter);
                return user;
            }
        }),
        LAND(PvpHeader.LAND, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setLand(parameter);
                return user;
            }
        }),
        ORT(PvpHeader.ORT, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setOrt(parameter);
                return user;
            }
        }),
        PLZ(PvpHeader.PLZ, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setPlz(parameter);
                return user;
            }
        }),
        STRASSE(PvpHeader.STRASSE, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setStrasse(parameter);
                return user;
            }
        }),
        ADRESSE(PvpHeader.GV_OU_DOMAIN, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setAdresse(parameter);
                return user;
            }

        }),
        /**
         * Writes every role to two places: its plain-string form goes to the simple roles and the
         * PvpRole itself to the role set. An empty set adds nothing but still counts as a match.
         */
        ROLES(PvpHeader.ROLES, new Mapper<HashSet<PvpRole>>() {
            public User map(HashSet<PvpRole> parameter, User user) {
                for (PvpRole role : parameter) {
                    user.getSimpleRoles().add(role.toPlainString());
                    user.getRoles().add(role);
                }
                return user;
            }
        }),
        /**
         * The header is null, so map calls pvpHeaders.get(null). Its outcome depends on the Map
         * implementation passed in, and this mapper ignores any value it gets.
         */
        SVNR(null, new Mapper<Serializable>() {
            public User map(Serializable parameter, User user) {
                return user;
            }
        }), FASTNR(null, new Mapper<Serializable>() {
            public User map(Serializable parameter, User user) {
                return user;
            }
        }),
        /**
         * UID, EORI, FIRMENBUCHNUMMER and ZVR all read the GV_OU_KEYS map, and each picks out its
         * own OuKey entry, so one header can fill up to four identifiers.
         */
        UID(PvpHeader.GV_OU_KEYS, new IdBegriffOuMapper(IdBegriff.UID,
                OuKey.UID)),
        EORI(PvpHeader.GV_OU_KEYS, new IdBegriffOuMapper(IdBegriff.EORI,
                OuKey.EORI)),
        /**
         * Reads GV_OU_ID but leaves the User unchanged; DIENSTSTELLE reads the same header and
         * stores it.
         */
        KUR(PvpHeader.GV_OU_ID, new Mapper<String>() {
            public User map(String parameter, User user) {
                return user;
            }
        }),
        FIRMENBUCHNUMMER(PvpHeader.GV_OU_KEYS, new IdBegriffOuMapper(
                IdBegriff.FIRMENBUCHNUMMER, OuKey.FIRMENBUCHNUMMER)), ZVR(
                PvpHeader.GV_OU_KEYS, new IdBegriffOuMapper(IdBegriff.ZVR,
                        OuKey.ZVR)), FIRMENNAME(PvpHeader.OU,
                new Mapper<String>() {
                    public User map(String parameter, User user) {
                        user.setFirmenname(parameter);
                        return user;
                    }
                }), BPK(PvpHeader.GV_BPK, new Mapper<String>() {
            // The GV_BPK header value is stored as the VBPK identifier, not in a field of its own.
            public User map(String parameter, User user) {
                user.setIdBegriff(IdBegriff.VBPK, parameter);
                return user;
            }
        }),
        SEC_CLASS(PvpHeader.GV_SEC_CLASS, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setSecClass(parameter);
                return user;
            }
        }),
        /**
         * TRANSAKTIONS_ID and HOST change nothing on the User, yet a present value still counts as
         * a match and so makes map return a User instead of null.
         */
        TRANSAKTIONS_ID(PvpHeader.TXID, new Mapper<String>() {
            public User map(String parameter, User user) {
                return user;
            }
        }), LANGUAGE(PvpHeader.LANGUAGE, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setSprache(parameter);
                return user;
            }
        }),
        HOST(PvpHeader.HOST, new Mapper<String>() {
            public User map(String parameter, User user) {
                return user;
            }
        }), BENUTZER_ID(PvpHeader.USERID, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setIdBegriff(IdBegriff.BENUTZER_ID, parameter);
                return user;
            }
        }), TEILNEHMER_ID(PvpHeader.PARTICIPANTID, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setIdBegriff(IdBegriff.TEILNEHMER_ID, parameter);
                return user;
            }
        }), DIENSTSTELLE(PvpHeader.GV_OU_ID, new Mapper<String>() {
            public User map(String parameter, User user) {
                user.setDienststelle(parameter);
                return user;
            }
        }),VERSION(PvpHeader.VERSION, new Mapper<String>() {
            public User map(String parameter,User user){
                user.setVersion(parameter);
                return user;
            }
        });

        /**
         * Header looked up for this constant; it is null for SVNR and FASTNR.
         */
        private PvpHeader pvpHeader;

        /**
         * Held with a wildcard type; getMapper casts it so map can invoke it with any Serializable
         * value.
         */
        private Mapper<? extends Object> mapper;

        PvpUserProperty(PvpHeader pvpHeader, Mapper<? extends Object> mapper) {
            this.pvpHeader = pvpHeader;
            this.mapper = mapper;
        }

        /**
         * Creates a fresh User and records whether any header matched. Example: a map holding only
         * a non-empty TXID entry yields a User with no fields set, not null, because
         * TRANSAKTIONS_ID counts as a match.
         */
        public static User map(Map<PvpHeader, MappedHeader<? extends Serializable>> pvpHeaders) {

            User user = new User();

            boolean mapped = false;
            for (PvpUserProperty pvpUserProperty : PvpUserProperty.values()) {

                MappedHeader<? extends Serializable> userProperty = pvpHeaders
                        .get(pvpUserProperty.pvpHeader);
                // Null entries and entries whose isEmpty returns true are skipped and do not count
                // as a match.
                if (userProperty != null && !userProperty.isEmpty()) {
                    pvpUserProperty.getMapper().map(
                            userProperty.getMappedValue(), user);
                    // Set even when the mapper ignores the value.
                    mapped = true;
                }
            }
            return mapped ? user : null;
        }

        private Mapper<Serializable> getMapper() {

            // Unchecked cast; its correctness rests on each constant's header carrying the type
            // its mapper expects.
            return (Mapper<Serializable>) mapper;
        }

        /**
         * Pulls one OuKey entry out of the GV_OU_KEYS map and stores it on the User as the given
         * IdBegriff.
         */
        private static final class IdBegriffOuMapper implements
                Mapper<HashMap<OuKey, String>> {
            private IdBegriff idBegriff;

            private OuKey ouKey;

            private IdBegriffOuMapper(IdBegriff idBegriff, OuKey ouKey) {
                super();
                this.idBegriff = idBegriff;
                this.ouKey = ouKey;
            }

            public User map(HashMap<OuKey, String> parameter, User user) {
                String idBegriffValue = parameter.get(ouKey);
                // A missing key leaves the identifier unset instead of writing null.
                if (idBegriffValue != null) {
                    user.setIdBegriff(idBegriff, idBegriffValue);

                }
                return user;
            }
        }

        /**
         * Each mapper writes one value into the given User and returns that same User, so the
         * value it returns can be ignored.
         */
        private static interface Mapper<P extends Serializable> {

            public User map(P parameter, User user);
        }
    }
}
