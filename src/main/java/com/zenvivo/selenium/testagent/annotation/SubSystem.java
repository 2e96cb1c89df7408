/*
 * A runtime-visible package annotation that carries a subsystem name, with predefined names
 * grouped into nested classes. The class names match the License constants, COLLABO and BT. Each
 * nested class holds only string constants, and its constructor throws, so it is never
 * instantiated. A package would be tagged with, for example, @SubSystem(name =
 * SubSystem.COLLABO.DRIVE).
 */
package com.zenvivo.selenium.testagent.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PACKAGE)
public @interface SubSystem {
    String name() default "";

    /**
     * A class nested in an annotation is implicitly public and static, so callers reach these as
     * SubSystem.COLLABO.NAME.
     */
    class COLLABO {
        public static final String GENERAL_APPLICATION = "General Application";
        public static final String ESS = "ESS";
        public static final String ESSSAAS = "ESSSaaS";
        public static final String ANNOUNCEMENT = "Announcement";
        public static final String SCHEDULER = "Scheduler";
        public static final String CONTACTS = "Contacts";
        public static final String PROJECTS = "Projects";
        public static final String DRIVE = "Drive";
        public static final String ANSWERS = "Enterprise Answers";
        public static final String TIMELINE = "Timeline";
        public static final String AUTHORITY = "Authority";
        public static final String TODO = "ToDo";
        public static final String DISTRIBUTION = "Distribution";
        public static final String MANUAL_SUPPORT = "Manual Support";
        public static final String HUE_TALK = "Hue Talk";
        public static final String SOCIAL = "Social";
        public static final String INQUIRY = "Inquiry";
        public static final String CWS_WORKFLOW = "CWS Workflow";

        /**
         * Throwing here blocks instantiation even through reflection.
         */
        private COLLABO() {
            throw new IllegalStateException("Utility class COLLABO");
        }
    }

    class BT {
        public static final String PRINTFW = "BizApp Print/Report";
        /**
         * The values are the display strings themselves, so changing one changes what every
         * annotated package reports.
         */
        public static final String APPROVAL = "BizApp Approval";

        private BT() {
            throw new IllegalStateException("Utility class BT");
        }
    }
}
