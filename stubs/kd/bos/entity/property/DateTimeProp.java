// Stand-in for the host platform's kd.bos.entity.property.DateTimeProp: a date field with the time of day.
package kd.bos.entity.property;

public class DateTimeProp extends DateProp {
}
