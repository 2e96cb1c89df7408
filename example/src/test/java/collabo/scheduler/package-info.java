/**
 * Example suite: the Scheduler subsystem of the Enterprise Collaboration license.
 */
@License(name = License.COLLABO)
@SubSystem(name = SubSystem.COLLABO.SCHEDULER)
package collabo.scheduler;

import com.zenvivo.selenium.testagent.annotation.License;
import com.zenvivo.selenium.testagent.annotation.SubSystem;
