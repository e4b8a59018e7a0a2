/*
 * Models where a dongle can be as a state machine, with one enum constant per stock, owner,
 * in-transit leg and the lost state. Each constant answers two questions for a role.
 * getTransitions maps each allowed Action to the location it leads to, further shaped by the
 * dongle's owner type. getEditableFields gives the DongleField permissions at that location.
 * ActivationDongle.setDongleLocation relies on the transition map to reject moves, and both
 * methods build a new collection on every call.
 */
package com.velnenor.cs.ma.domain.dongle;

import com.velnenor.cs.ma.domain.DomainSerializable;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DongleLocation implements DomainSerializable {
    /**
     * No constant transitions into this one. Every role can put the dongle in market stock, the
     * owner type adds the matching owner placement, and GLOBAL_ADMIN also gets global stock and
     * LOST. For example, GLOBAL_ADMIN with SERVICE_LOCATION yields four entries leading to
     * MARKET_STOCK, SERVICE_LOCATION, GLOBAL_STOCK and LOST.
     */
    UNKNOWN("Unknown") {

        @Override
        public Map<Action, DongleLocation> getTransitions(Role role, DongleOwnerType dongleOwner) {
            Map<Action, DongleLocation> transitions = new HashMap<>();
            transitions.put(Action.PUT_IN_MARKET_STOCK, MARKET_STOCK);
            // A null owner type matches neither branch, so only the owner-independent entries
            // remain.
            if (DongleOwnerType.INTERNAL_USER.equals(dongleOwner)) {
                transitions.put(Action.SET_TO_INTERNAL_USER, INTERNAL_USER);
            } else if (DongleOwnerType.SERVICE_LOCATION.equals(dongleOwner)) {
                transitions.put(Action.PLACE_AT_SERVICE_LOCATION, SERVICE_LOCATION);
            }
            if (Role.GLOBAL_ADMIN.equals(role)) {
                transitions.put(Action.PUT_IN_GLOBAL_STOCK, GLOBAL_STOCK);
                transitions.put(Action.LOST, LOST);
            }
            return transitions;
        }
        @Override
        public EnumSet<DongleField> getEditableFields(Role role) {
            // OWNER and MARKET_ADMIN_GROUP are open to every role here; addGlobal adds BLACKLISTED
            // and VIEW_HISTORY for GLOBAL_ADMIN.
            EnumSet<DongleField> editableFields = EnumSet.of(DongleField.OWNER, DongleField.MARKET_ADMIN_GROUP);
            addGlobal(editableFields, role);
            return editableFields;
        }

    },

    /**
     * Only GLOBAL_ADMIN may move a dongle out of global stock; for any other role the map is
     * empty, so every setDongleLocation call from here throws.
     */
    GLOBAL_STOCK("Global stock") {

        @Override
        public Map<Action, DongleLocation> getTransitions(Role role, DongleOwnerType dongleOwner) {
            Map<Action, DongleLocation> transitions = new HashMap<>();
            if (Role.GLOBAL_ADMIN.equals(role)) {
                transitions.put(Action.SEND_TO_MARKET_ADMINISTRATOR, DongleLocation.IN_TRANSIT_GS_MS);
                transitions.put(Action.LOST, LOST);
            }
            return transitions;
        }
        @Override
        public EnumSet<DongleField> getEditableFields(Role role) {
            EnumSet<DongleField> editableFields = EnumSet.noneOf(DongleField.class);
            // Non-admin roles get an empty set here. GLOBAL_ADMIN gets these eight fields plus the
            // two from addGlobal, ten in all, and this is the only location that offers PIN and
            // VIEW_PUK.
            if (role == Role.GLOBAL_ADMIN) {
                editableFields.addAll(EnumSet.of(
                        DongleField.OWNER,
                        DongleField.MARKET_ADMIN_GROUP,
                        DongleField.VALID,
                        DongleField.VIEW_PIN,
                        DongleField.DISABLED,
                        DongleField.COMMENT,
                        DongleField.VIEW_PUK,
                        DongleField.PIN
                        ));
            }
            addGlobal(editableFields, role);
            return editableFields;
        }

    },
    MARKET_STOCK("Market stock") {

        @Override
        public Map<Action, DongleLocation> getTransitions(Role role, DongleOwnerType dongleOwner) {
            Map<Action, DongleLocation> transitions = new HashMap<>();
            // Sending back to global stock is open to every role, while the owner type decides
            // whether the onward leg goes to an internal user or a service location.
            transitions.put(Action.SEND_TO_GLOBAL_ADMINISTRATOR, DongleLocation.IN_TRANSIT_MS_GS);
            if (DongleOwnerType.INTERNAL_USER.equals(dongleOwner)) {
                transitions.put(Action.SEND_TO_INTERNAL_USER, DongleLocation.IN_TRANSIT_MS_IU);
            } else if (DongleOwnerType.SERVICE_LOCATION.equals(dongleOwner)) {
                transitions.put(Action.SEND_TO_SERVICE_LOCATION, DongleLocation.IN_TRANSIT_MS_SL);
            }
            if (Role.GLOBAL_ADMIN.equals(role)) {
                transitions.put(Action.LOST, LOST);
            }
            return transitions;
        }
        @Override
        public EnumSet<DongleField> getEditableFields(Role role) {
            // Every role gets these six fields. Because VIEW_HISTORY is already present, addGlobal
            // only adds BLACKLISTED, as an EnumSet ignores the duplicate.
            EnumSet<DongleField> editableFields = EnumSet.of(
                    DongleField.OWNER,
                    DongleField.VALID,
                    DongleField.VIEW_PIN,
                    DongleField.DISABLED,
                    DongleField.COMMENT,
                    DongleField.VIEW_HISTORY
                    );
            addGlobal(editableFields, role);
            return editableFields;
        }

    },

    /**
     * This constant and INTERNAL_USER allow only a return shipment to market stock, plus LOST for
     * GLOBAL_ADMIN, and they share one editable-field set.
     */
    SERVICE_LOCATION("Service location") {

        @Override
        public Map<Action, DongleLocation> getTransitions(Role role, DongleOwnerType dongleOwner) {
            Map<Action, DongleLocation> transitions = new HashMap<>();
            transitions.put(Action.SEND_TO_MARKET_ADMINISTRATOR, DongleLocation.IN_TRANSIT_SL_MS);
            if (Role.GLOBAL_ADMIN.equals(role)) {
                transitions.put(Action.LOST, LOST);
            }
            return transitions;
        }
        @Override
        public EnumSet<DongleField> getEditableFields(Role role) {
            return getEditableFieldsAtOwner(role);
        }

    },
    INTERNAL_USER("Internal user") {

        @Override
        public Map<Action, DongleLocation> getTransitions(Role role, DongleOwnerType dongleOwner) {
            Map<Action, DongleLocation> transitions = new HashMap<>();
            transitions.put(Action.SEND_TO_MARKET_ADMINISTRATOR, DongleLocation.IN_TRANSIT_IU_MS);
            if (Role.GLOBAL_ADMIN.equals(role)) {
                transitions.put(Action.LOST, LOST);
            }
            return transitions;
        }

        @Override
        public EnumSet<DongleField> getEditableFields(Role role) {
            return getEditableFieldsAtOwner(role);
        }


    },
    /**
     * Each in-transit constant offers CONFIRM_DONGLE_RECEIVED to its destination and
     * SHIPMENT_FAILED back to its origin. In this leg only GLOBAL_ADMIN can confirm receipt, so
     * any other role can only send the dongle back to MARKET_STOCK.
     */
    IN_TRANSIT_MS_GS("In transit from Market to Global stock") {

        @Override
        public Map<Action, DongleLocation> getTransitions(Role role, DongleOwnerType dongleOwner) {
            Map<Action, DongleLocation> transitions = new HashMap<>();
            transitions.put(Action.SHIPMENT_FAILED, DongleLocation.MARKET_STOCK);
            if (Role.GLOBAL_ADMIN.equals(role)) {
                transitions.put(Action.CONFIRM_DONGLE_RECEIVED, GLOBAL_STOCK);
                transitions.put(Action.LOST, LOST);
            }
            return transitions;
        }
        @Override
        public EnumSet<DongleField> getEditableFields(Role role) {
            return getEditableFieldsInTransit(role);
        }

    },
    /**
     * Mirror of the leg above: any role can confirm arrival in MARKET_STOCK, but only GLOBAL_ADMIN
     * can mark the shipment failed and return it to GLOBAL_STOCK.
     */
    IN_TRANSIT_GS_MS("In transit from Global to Market stock") {

        @Override
        public Map<Action, DongleLocation> getTransitions(Role role, DongleOwnerType dongleOwner) {
            Map<Action, DongleLocation> transitions = new HashMap<>();
            transitions.put(Action.CONFIRM_DONGLE_RECEIVED, DongleLocation.MARKET_STOCK);
            if (Role.GLOBAL_ADMIN.equals(role)) {
                transitions.put(Action.SHIPMENT_FAILED, GLOBAL_STOCK);
                transitions.put(Action.LOST, LOST);
            }
            return transitions;
        }
        @Override
        public EnumSet<DongleField> getEditableFields(Role role) {
            return getEditableFieldsInTransit(role);
        }

    },
    /**
     * This and the next three legs open both confirm and failure to every role; GLOBAL_ADMIN only
     * adds LOST.
     */
    IN_TRANSIT_IU_MS("In transit from Internal user to Market stock") {

        @Override
        public Map<Action, DongleLocation> getTransitions(Role role, DongleOwnerType dongleOwner) {
            Map<Action, DongleLocation> transitions = new HashMap<>();
            transitions.put(Action.CONFIRM_DONGLE_RECEIVED, DongleLocation.MARKET_STOCK);
            transitions.put(Action.SHIPMENT_FAILED, DongleLocation.INTERNAL_USER);
            if (Role.GLOBAL_ADMIN.equals(role)) {
                transitions.put(Action.LOST, LOST);
            }
            return transitions;
        }
        @Override
        public EnumSet<DongleField> getEditableFields(Role role) {
            return getEditableFieldsInTransit(role);
        }

    },
    IN_TRANSIT_MS_IU("In transit from Market stock to Internal user") {

        @Override
        public Map<Action, DongleLocation> getTransitions(Role role, DongleOwnerType dongleOwner) {
            Map<Action, DongleLocation> transitions = new HashMap<>();
            transitions.put(Action.CONFIRM_DONGLE_RECEIVED, DongleLocation.INTERNAL_USER);
            transitions.put(Action.SHIPMENT_FAILED, DongleLocation.MARKET_STOCK);
            if (Role.GLOBAL_ADMIN.equals(role)) {
                transitions.put(Action.LOST, LOST);
            }
            return transitions;
        }

        @Override
        public EnumSet<DongleField> getEditableFields(Role role) {
            return getEditableFieldsInTransit(role);
        }

    },
    IN_TRANSIT_MS_SL("In transit from Market stock to Service location") {

        @Override
        public Map<Action, DongleLocation> getTransitions(Role role, DongleOwnerType dongleOwner) {
            Map<Action, DongleLocation> transitions = new HashMap<>();
            transitions.put(Action.CONFIRM_DONGLE_RECEIVED, DongleLocation.SERVICE_LOCATION);
            transitions.put(Action.SHIPMENT_FAILED, DongleLocation.MARKET_STOCK);
            if (Role.GLOBAL_ADMIN.equals(role)) {
                transitions.put(Action.LOST, LOST);
            }
            return transitions;
        }

        @Override
        public EnumSet<DongleField> getEditableFields(Role role) {
            return getEditableFieldsInTransit(role);
        }

    },
    IN_TRANSIT_SL_MS("In transit from Service location to Market stock") {

        @Override
        public Map<Action, DongleLocation> getTransitions(Role role, DongleOwnerType dongleOwner) {
            Map<Action, DongleLocation> transitions = new HashMap<>();
            transitions.put(Action.CONFIRM_DONGLE_RECEIVED, DongleLocation.MARKET_STOCK);
            transitions.put(Action.SHIPMENT_FAILED, DongleLocation.SERVICE_LOCATION);
            if (Role.GLOBAL_ADMIN.equals(role)) {
                transitions.put(Action.LOST, LOST);
            }
            return transitions;
        }

        @Override
        public EnumSet<DongleField> getEditableFields(Role role) {
            return getEditableFieldsInTransit(role);
        }

    },
    /**
     * Recovery from LOST is reserved for GLOBAL_ADMIN, who can place the dongle with its owner
     * type or put it into either stock; any other role gets an empty map. LOST is the only
     * constant that offers no LOST action.
     */
    LOST("Lost") {

        @Override
        public Map<Action, DongleLocation> getTransitions(Role role, DongleOwnerType dongleOwner) {
            Map<Action, DongleLocation> transitions = new HashMap<>();
            if (Role.GLOBAL_ADMIN.equals(role)) {
                if (DongleOwnerType.INTERNAL_USER.equals(dongleOwner)) {
                    transitions.put(Action.SET_TO_INTERNAL_USER, DongleLocation.INTERNAL_USER);
                } else if (DongleOwnerType.SERVICE_LOCATION.equals(dongleOwner)) {
                    transitions.put(Action.PLACE_AT_SERVICE_LOCATION, DongleLocation.SERVICE_LOCATION);
                }
                transitions.put(Action.PUT_IN_MARKET_STOCK, DongleLocation.MARKET_STOCK);
                transitions.put(Action.PUT_IN_GLOBAL_STOCK, DongleLocation.GLOBAL_STOCK);
            }
            return transitions;
        }

        @Override
        public EnumSet<DongleField> getEditableFields(Role role) {
            // Nothing is editable here except what addGlobal grants, so a non-admin role gets an
            // empty set.
            EnumSet<DongleField> editableFields = EnumSet.noneOf(DongleField.class);
            addGlobal(editableFields, role);
            return editableFields;
        }



    }
    ;

    /**
     * Human-readable label returned by both getDescription and toString.
     */
    private final String aDescription;

    /**
     * Mutates the given set in place, adding BLACKLISTED and VIEW_HISTORY only for GLOBAL_ADMIN.
     * Every getEditableFields path ends with a call to it, either directly or through the two
     * helpers below.
     */
    private static void addGlobal(EnumSet<DongleField> editableFields, Role role) {
        if (role == Role.GLOBAL_ADMIN) {
            editableFields.add(DongleField.BLACKLISTED);
            editableFields.add(DongleField.VIEW_HISTORY);
        }
    }

    /**
     * Shared by all six in-transit constants: history viewing for everyone and, through addGlobal,
     * BLACKLISTED for GLOBAL_ADMIN.
     */
    private static EnumSet<DongleField> getEditableFieldsInTransit(Role role) {
        EnumSet<DongleField> editableFields = EnumSet.of(
                DongleField.VIEW_HISTORY
                );
        addGlobal(editableFields, role);
        return editableFields;
    }

    /**
     * Shared by SERVICE_LOCATION and INTERNAL_USER: the same five fields for any role, with
     * BLACKLISTED added for GLOBAL_ADMIN.
     */
    private static EnumSet<DongleField> getEditableFieldsAtOwner(Role role) {
        EnumSet<DongleField> editableFields = EnumSet.of(
                DongleField.COMMENT,
                DongleField.DISABLED,
                DongleField.VALID,
                DongleField.VIEW_PIN,
                DongleField.VIEW_HISTORY
                );
        addGlobal(editableFields, role);
        return editableFields;
    }


    private DongleLocation(final String description) {
        aDescription = description;
    }

    /**
     * Keys name the step and values give the resulting location; setDongleLocation reads only the
     * values.
     */
    public abstract Map<Action, DongleLocation> getTransitions(Role role, DongleOwnerType ownerType);

    public abstract EnumSet<DongleField> getEditableFields(Role role);

    public String getDescription() {
        return aDescription;
    }

    /**
     * Prints the label, so the IllegalStateException message in ActivationDongle lists locations
     * by description.
     */
    @Override
    public String toString() {
        return aDescription;
    }


}
