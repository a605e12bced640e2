/*
 * Resolves one function-call token of the form Table.Command(argument), with an optional
 * #setTime(h:m:s) suffix, into a Response. resolveValue fetches a raw string from one of four
 * places: the ProfileSnapshot for values it keeps, an Event or QuitHistory database query, the
 * current time, or the literal argument. applyConversion then turns that string into a Long or
 * Boolean response. Event arguments are ?-separated filter and sort items, which become a SQL
 * selection with positional arguments plus a filter on the current person.
 */
package com.pelletix.us.QuittersCircle.regex.eval;

import com.pelletix.questionnaire.model.Response;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.quithistory.QuitHistoryStore;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.regex.model.ProfileSnapshot;
import com.pelletix.us.QuittersCircle.regex.model.RegexMapping;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

class ExpressionParser {

    /**
     * Text with no opening parenthesis resolves to an empty response. The text before the
     * parenthesis must contain a dot, and its second segment is the command: Events.ToNumber(...)
     * gives ToNumber.
     */
    static Response parse(String input) {

        if ( !input.contains("(") ) return new Response("");

        // Function name before the opening parenthesis, e.g. Table.Command
        String request = input.substring(0, input.indexOf("("));

        String pattern = null;

        // Without #, the final character is taken as the closing parenthesis. With #, the argument
        // stops before the character preceding #. So
        // X.ToMilliseconds(currentTime)#setTime(08:00:00) gives argument currentTime and pattern
        // setTime(08:00:00).
        if ( !input.contains("#") ) {
            input = input.substring(input.indexOf("(") + 1, input.length() - 1).trim();
        } else {
            pattern = input.substring(input.indexOf("#") + 1, input.length()).trim();
            input = input.substring(input.indexOf("(") + 1, input.indexOf("#") - 1).trim();
        }

        String command = request.split("\\.")[1];

        String queryResponse = resolveValue(input, command);

        return applyConversion(queryResponse, command, pattern);
    }

    /**
     * A null value under ToMilliseconds or ToNumber falls through to return null, as does any
     * other command. ToBoolean maps null and FALSE in any case to false, and every other string,
     * empty or numeric included, to true.
     */
    private static Response applyConversion(String value, String command, String dateFormat) {
        switch(command) {
            case "ToMilliseconds":
            case "ToNumber" : {
                // The value is a number or timestamp that is returned as a Long
                if ( value != null ) {
                    // If there is a time modifier, apply it to the timestamp first
                    if ( dateFormat != null ) {
                        value = applySetTime(value, dateFormat);
                    }
                    return new Response(Long.valueOf(value));
                }
                break;
            }
            case "ToBoolean" : {
                return value == null || value.equalsIgnoreCase("FALSE") ? new Response(Boolean.FALSE) : new Response(Boolean.TRUE);
            }
        }

        return null;
    }

    /**
     * Event queries are tested first because their filters also contain dots, so only an argument
     * that has a dot and no ? is read as person data.
     */
    private static String resolveValue(String tag, String command) {
        String response = "";

        if ( tag.contains("?") ) {
            // This is an Event or QuitHistory query
            response = resolveEventValue(tag);
        } else if ( tag.contains(".") ) {
            // This is a Person Data command
            response = resolvePersonValue(tag);
        } else if ( tag.contains("currentTime") ) {
            // This refers to the current date/time in millis
            return String.valueOf(DateUtils.getNowMillis());
        } else {
            // There is no Event query here...just a value obtained through a conversion function
            switch(command) {
                case "ToMilliseconds" : {
                    // tag contains a number of days, convert it to milliseconds
                    return String.valueOf(Long.valueOf(tag) * 86400000L);
                }
                case "ToBoolean" : {
                    return String.valueOf(tag.equalsIgnoreCase(String.valueOf(Boolean.TRUE)) ? Boolean.TRUE : Boolean.FALSE);
                }
                default: {
                    response = tag;
                    break;
                }
            }
        }

        return response;
    }

    /**
     * Each column gets an =? placeholder, so the values list supplies the arguments in the same
     * order. In the special case, the column at index is matched with IN against the two check-in
     * event type ordinals instead. That column is then removed from columns, which changes the
     * caller's list.
     */
    private static String buildWhereClause(ArrayList<String> columns, boolean specialCheck,
                                           int index, String mappedName) {
        StringBuilder where = new StringBuilder("");
        if ( specialCheck ) {
            if ( mappedName.equals(RegexMapping.quitterCheckIn.mappedName) ) {
                where.append(columns.get(index));
                where.append(" IN ('");
                where.append(EventType.CountUpdate.ordinal());
                where.append("', '");
                where.append(EventType.MoodAndCountUpdate.ordinal());
                where.append("')");
            }
            columns.remove(index);
            for (String column : columns) {
                where.append(" AND ");
                where.append(column);
                where.append("=?");
            }
        } else {
            // Each column whose name differs from the first gets an AND prefix, so [a, b] gives
            // a=? AND b=?.
            for (String column : columns) {
                if ( !column.equals(columns.get(0)) ) {
                    where.append(" AND ");
                }
                where.append(column);
                where.append("=?");
            }
        }

        // Limit the query to the current person's rows
        if ( PersonManager.getInstance().getCurrentPerson() != null ) {
            // The person id goes into the SQL as a quoted literal, so values needs no argument for
            // it. With no current person, no person term is added.
            if ( where.length() > 0 ) {
                where.append(" AND ");
            }
            where.append("person");
            where.append(" = '");
            where.append(PersonManager.getInstance().getCurrentPerson().getJanrainId());
            where.append("'");
        }

        return where.toString();
    }

    // Values that are kept in the profile snapshot are returned directly, everything else is queried
    private static String resolveEventValue(String query) {
        // Substring matches against RegexMapping names decide whether the snapshot already holds
        // the value. Any combination not listed, such as InnerCircleShare without letsDoIt, falls
        // through to a database query.
        if ( query.contains(RegexMapping.Events.name()) ) {
            if ( query.contains(RegexMapping.InnerCircleShare.name()) ) {
                if ( query.contains(RegexMapping.letsDoIt.name()) ) {
                    return ProfileSnapshot.getInstance().getLastEventValue();
                }
            } else {
                if ( query.contains(RegexMapping.supporterQuitTeam.name()) ) {
                    return ProfileSnapshot.getInstance().getSupporterQuitValue();
                }
                if ( query.contains(RegexMapping.Milestone.name()) ) {
                    if ( query.contains(RegexMapping.QuitDateType.mappedName) ) {
                        if ( query.contains(RegexMapping.createTimestamp.name()) ) {
                            return ProfileSnapshot.getInstance().getQuitDateTimestamp();
                        }
                        if ( query.contains(RegexMapping.eventTimestamp.name()) ) {
                            return ProfileSnapshot.getInstance().getQuitDateValue();
                        }
                    } else if ( query.contains(RegexMapping.DoctorApptType.mappedName) ) {
                        if ( query.contains(RegexMapping.createTimestamp.name()) ) {
                            return ProfileSnapshot.getInstance().getDoctorApptTimestamp();
                        }
                        if ( query.contains(RegexMapping.eventTimestamp.name()) ) {
                            return ProfileSnapshot.getInstance().getDoctorApptValue();
                        }
                    }
                }
            }
        }

        return resolveEventQuery(query);
    }

    /**
     * Table.column(value) items add a filter, column$order items set sort column and order, and
     * any other item sets only the sort column, with later sort items overwriting earlier ones. A
     * name or value that names a RegexMapping constant is replaced by its mappedName.
     */
    private static String resolveEventQuery(String query) {
        String[] queryItems = query.split("\\?");
        ArrayList<String> expressions =  new ArrayList<>();
        ArrayList<String> values =  new ArrayList<>();
        String sortByColumn = null;
        String sortOrder = null;

        int index;

        for (String item : queryItems) {
            // Column filter of the form Table.column(value)
            if ( item.contains(".") ) {
                index = item.indexOf(".");
                String expression;
                // Use the mapped column name if the name is a RegexMapping constant
                try {
                    expression = RegexMapping.valueOf(item.substring(index + 1, item.indexOf("("))).mappedName;
                } catch (IllegalArgumentException e) {
                    expression = item.substring(index + 1, item.indexOf("("));
                }
                expressions.add(expression);

                // Use the mapped value if the value is a RegexMapping constant
                String value = null;
                try {
                    value = RegexMapping.valueOf(item.substring(item.indexOf("(") + 1, item.indexOf(")"))).mappedName;
                } catch (IllegalArgumentException e) {
                    value = item.substring(item.indexOf("(") + 1, item.indexOf(")"));
                }
                values.add(value);
                continue;
            }

            // Check for sort functionality
            if ( item.contains("$") ) {
                try {
                    sortByColumn = RegexMapping.valueOf(item.split("\\$")[0]).mappedName;
                } catch (IllegalArgumentException e) {
                   sortByColumn = item.split("\\$")[0];
                }
                sortOrder = item.split("\\$")[1];
                continue;
            }

            try {
                sortByColumn = RegexMapping.valueOf(item).mappedName;
            } catch (IllegalArgumentException e) {
                sortByColumn = item;
            }
        }

        // Now execute query
        if ( query.contains(RegexMapping.Events.name()) ) {
            String selection = null;
            // expressions and values line up by position, so the check-in value's index is also
            // its column's index. The value is removed because the IN term takes no argument:
            // a(quitterCheckIn) and b(2) give a IN (...) AND b=? with arguments [2].
            if ( values.contains(RegexMapping.quitterCheckIn.mappedName) ) {
                selection = buildWhereClause(expressions, true,
                        values.indexOf(RegexMapping.quitterCheckIn.mappedName), RegexMapping.quitterCheckIn.mappedName);
                values.remove(RegexMapping.quitterCheckIn.mappedName);
            } else {
                selection = buildWhereClause(expressions, false,
                        -1, null);

            }
            return new EventDatabase(QCApplication.getInstance()).getLatestColumnValue(selection,
                    values, sortByColumn, sortOrder);
        } else if ( query.contains(RegexMapping.QuitHistory.name()) ) {
            // Uses only the first filter value, which must exist, and ignores columns and sorting.
            return new QuitHistoryStore(QCApplication.getInstance()).getAnswerFor(values.get(0));
        }

        return "";
    }

    // This function returns a timestamp for the day & time specified in the format String
    private static String applySetTime(String dateValue, String format) {
        String convertedValue = dateValue;

        // Only setTime changes the value, and it needs three colon-separated integers. Any other
        // call name returns dateValue unchanged.
        String callName = format.substring(0, format.indexOf("("));

        switch(callName) {
            case "setTime" : {
                format = format.substring(format.indexOf("(") + 1, format.length() - 1).trim();
                String[] time = format.split(":");
                int hours = Integer.parseInt(time[0]);
                int minutes = Integer.parseInt(time[1]);
                int seconds = Integer.parseInt(time[2]);

                Calendar calendar = Calendar.getInstance();
                // Keeps the timestamp's date in the default zone and replaces the time of day: a
                // 15:42 timestamp with setTime(08:00:00) becomes 08:00:00.000 on the same day.
                calendar.setTimeInMillis(Long.parseLong(dateValue));
                calendar.set(Calendar.HOUR_OF_DAY, hours);
                calendar.set(Calendar.MINUTE, minutes);
                calendar.set(Calendar.SECOND, seconds);
                calendar.set(Calendar.MILLISECOND, 0);

                convertedValue = String.valueOf(calendar.getTimeInMillis());
            }
        }

        return convertedValue;
    }

    /**
     * Person queries naming neither timestamp, and queries naming neither Person nor SmokeMetrics,
     * give an empty string.
     */
    private static String resolvePersonValue(String query) {
        if ( query.contains(RegexMapping.Person.name()) ) {
            if ( query.contains(RegexMapping.roleChangeTimestamp.name()) ) {
                // Role change timestamp
                return ProfileSnapshot.getInstance().getRoleChangeValue();
            } else if ( query.contains(RegexMapping.registrationTimestamp.name()) ) {
                // Registration timestamp
                return ProfileSnapshot.getInstance().getRegistrationValue();
            }
        } else if ( query.contains(RegexMapping.SmokeMetrics.name()) ) {
            return ProfileSnapshot.getInstance().getSmokeFreeCountValue();
        }

        return "";
    }

}
