/*
 * Runs one-time setup and version upgrades for a multi-application Tomcat install when this
 * servlet is initialized. On the first start it stamps the product row, puts the server's IP into
 * stored system URLs, and rewrites upload paths in several sibling web applications' properties
 * files through initConf. That first-start work is committed in one Hibernate transaction only if
 * every file write succeeds. Later branches fill in a missing serial number and run upgrade steps
 * keyed on the product's current version string. The static wrapper field is filled by the
 * container through the ContainerServlet setter.
 */
package com.welvitor.web.init;

import com.welvitor.common.util.Base64;
import com.welvitor.common.util.MD5;
import com.welvitor.common.util.ValidateUtil;
import com.stfoa.dao.hibernate.EmployeeDAO;
import com.stfoa.domain.Employee;
import com.sysadmin.dao.hibernate.ProductDAO;
import com.sysadmin.dao.hibernate.SysConfDAO;
import com.sysadmin.dao.hibernate.SystemDAO;
import com.sysadmin.domain.Product;
import com.sysadmin.domain.SysConf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;

import org.apache.catalina.ContainerServlet;
import org.apache.catalina.Wrapper;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * ClassName: InitServlet
 * @Description: 系统启动时的初始化Servlet
 *
 */
public class InitServlet extends HttpServlet implements ContainerServlet {
	private static final long serialVersionUID = -5344004062262411840L;
	/**
	 * Static, so the Wrapper handed in through setWrapper is shared by every instance of this
	 * servlet class.
	 */
	public static Wrapper wrapper = null;
	@Override
	public final void init(ServletConfig config) {
		try {
			Date now = new Date();

			ProductDAO productdao = new ProductDAO();
			Product product = productdao.findById(1);
			// A null setup time on product row 1 marks a fresh install; once this branch commits,
			// the time is set and the branch is skipped on later starts.
			if(product.getSetupTime()==null){//初始化
				Session session = productdao.getSession();
				// The product row and the six system rows below are all saved in this transaction,
				// and it is committed only after initConf reports success.
				Transaction tx = session.beginTransaction();
				product.setSetupTime(now);
				product.setUpdateTime(now);
				session.save(product);
				SystemDAO sysdao = new SystemDAO();
				//获取服务器ip
				String ip = "127.0.0.1";
				try{
					InetAddress inet = InetAddress.getLocalHost();
					ip = inet.getHostAddress();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				//修改办公系统数据字典
				com.sysadmin.domain.System sysoa = sysdao.findById(1);
				sysoa.setStartDate(now);
				// replaceAll takes a regular expression, so each dot in the pattern matches any
				// character, and every match in the stored URL is replaced.
				sysoa.setSystemUrl(sysoa.getSystemUrl().replaceAll("127.0.0.1", ip));
				session.save(sysoa);

				//修改培训系统数据字典
				com.sysadmin.domain.System systc = sysdao.findById(2);
				systc.setStartDate(now);
				systc.setSystemUrl(systc.getSystemUrl().replaceAll("127.0.0.1", ip));
				session.save(systc);

				//修改项目系统数据字典
				com.sysadmin.domain.System syscpm = sysdao.findById(3);
				syscpm.setStartDate(now);
				syscpm.setSystemUrl(syscpm.getSystemUrl().replaceAll("127.0.0.1", ip));
				session.save(syscpm);

				//修改人力系统数据字典
				com.sysadmin.domain.System syshr = sysdao.findById(4);
				syshr.setStartDate(now);
				syshr.setSystemUrl(syshr.getSystemUrl().replaceAll("127.0.0.1", ip));
				session.save(syshr);

				//修改服务系统数据字典
				com.sysadmin.domain.System syshelp = sysdao.findById(7);
				syshelp.setStartDate(now);
				syshelp.setSystemUrl(syshelp.getSystemUrl().replaceAll("127.0.0.1", ip));
				session.save(syshelp);

				//修改客户系统数据字典
				com.sysadmin.domain.System syscc = sysdao.findById(1000);
				syscc.setStartDate(now);
				syscc.setSystemUrl(syscc.getSystemUrl().replaceAll("127.0.0.1", ip));
				session.save(syscc);

				// 修改配置文件
				//获取tomcat的根目录地址
				File ccdir = new File(config.getServletContext().getRealPath("/"));
				String tomcatpath = ccdir.getParentFile().getParentFile().getAbsolutePath()+File.separator;
				//上传文件的根目录为tomcat根目录的上一级目录
				if(initConf(ccdir.getParentFile().getParentFile().getParentFile().getAbsolutePath()+File.separator, tomcatpath)){
					tx.commit();
					System.out.println(product.getCurentVersion()+"初始化成功！");
				}else{
					System.out.println(product.getCurentVersion()+"初始化失败！");
					
					System.exit(0);
				}

			}
			//取得系统序列号
			if("".equals(product.getSerialNo()) || product.getSerialNo()==null ){
				product.setSerialNo(UUID.randomUUID().toString());
				productdao.save(product);
				
			}

			// Only for this exact version string, the pb application's properties file gets its
			// attachment paths, using the same directory layout as initConf.
			if("F10.8_sp1".equals(product.getCurentVersion())){
				//初始化相关PB补丁信息配置文件
				System.out.println("初始化PB");
				File ccdir = new File(config.getServletContext().getRealPath("/"));
				//获取servlet根目录上面三级目录的地址（服务器的目录路径）
				String basepath = ccdir.getParentFile().getParentFile().getParentFile().getAbsolutePath()+File.separator;
				//获取tomcat的根目录地址
				String tomcatpath = ccdir.getParentFile().getParentFile().getAbsolutePath()+File.separator;

				String path_webapps	= tomcatpath+"webapps"+File.separator;
				//获取pb的配置文件
				String pbfile = path_webapps+"pb"+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"conf"+File.separator+"pb.properties";
				InputStream pbInput =new FileInputStream(pbfile);
				Properties pbProps = new Properties();
				pbProps.load(pbInput);
				pbInput.close();
				//路径尚未初始化时，则修改路径
				if("0".equals(pbProps.getProperty("ATTACH_CONTRACT_DIR"))){
					String path_upload_pb	= basepath+"upload"+File.separator+"pb"+File.separator;
					String ATTACH_PAYSHEET_DIR	= path_upload_pb+"paysheet"+File.separator;
					String ATTACH_CONTRACT_DIR	= path_upload_pb+"contract"+File.separator;
					pbProps.setProperty("ATTACH_CONTRACT_DIR", ATTACH_CONTRACT_DIR);
					pbProps.setProperty("ATTACH_PAYSHEET_DIR", ATTACH_PAYSHEET_DIR);
					FileOutputStream pbOutput = new FileOutputStream(pbfile);
					pbProps.store(pbOutput, "");
					pbOutput.close();
				}
			}

			// This upgrade runs only while configuration record 99 exists, and that record is
			// deleted in the same transaction, so a successful run happens once.
			if("F11.2_sp0".equals(product.getCurentVersion())){
				//初始化，更新数据库相关数据
				EmployeeDAO empdao = new EmployeeDAO();
				SysConfDAO confdao = new SysConfDAO();
				SysConf sysconf = confdao.findById(99);
				SystemDAO sysdao = new SystemDAO();
				// 仅在编号99的配置记录存在时更新
				if(sysconf!=null){
					System.out.println("更新数据库人员信息");
					//解密用工具
					Base64 base64=new Base64();
					// Loads every Employee at once, and all changes go through one session and
					// transaction.
					List<Employee> emplist = empdao.queryByHQL("from com.stfoa.domain.Employee");
					MD5 md5 = new MD5();
					Session session = empdao.getSession();
					Transaction tx = session.beginTransaction();
					int i = 0;
					for(Employee employee:emplist){
						// Employees whose password fails the ValidateUtil.isNull check are skipped
						// and do not advance the counter i.
						if(!ValidateUtil.isNull(employee.getPassword())){
							i++;
							// Every "MD5" substring is removed before the rest goes to
							// base64.unMD5, and the result is hashed by getMD5ofStr and stored
							// with a leading "MD5".
							String password = base64.unMD5(employee.getPassword().replaceAll("MD5", ""));
							employee.setPassword("MD5"+md5.getMD5ofStr(password));
							session.save(employee);
						}
						// The check runs for every employee, so while i sits on a multiple of 20,
						// skipped employees flush again; for example, skipped rows seen before any
						// counted one flush at i = 0.
						if(i%20==0){
							session.flush();
						}
					}
					// 设置系统锁的状态
					com.sysadmin.domain.System sys_oa = sysdao.findById(1);
					com.sysadmin.domain.System sys_hr = sysdao.findById(4);
					com.sysadmin.domain.System sys_tc = sysdao.findById(2);
					com.sysadmin.domain.System sys_cpm = sysdao.findById(3);

					// Lock status 0 is written to system rows 1 to 4, and row 7 and row 1000 are
					// not touched here.
					sys_oa.setLockStatus((short)0);
					sys_tc.setLockStatus((short)0);
					sys_cpm.setLockStatus((short)0);
					sys_hr.setLockStatus((short)0);

					session.save(sys_oa);
					session.save(sys_tc);
					session.save(sys_cpm);
					session.save(sys_hr);

					// 升级标识
					product.setUpdateStatus((short)0);
					session.save(product);

					// 删除该配置记录
					session.delete(sysconf);


					tx.commit();
					return;
				}
			}
		} catch (Exception e) {
			System.out.println("协同管理系统初始化失败！");
			e.printStackTrace();
			//回滚未完成的事务并关闭会话
			Session session = new ProductDAO().getSession();
			if(session.getTransaction().isActive()){
				session.getTransaction().rollback();
			}
			session.close();
		}

	}

	/**
	* @Description 配置文件初始化
	* @param basepath
	* @param tomcatpath
	* @return
	 */
	public static boolean initConf(String basepath,String tomcatpath){
		// Rewrites five properties files in turn: oa, cc, tc, hr and pb. Any exception makes it
		// return false, but files already stored before the failure keep their new contents.
		try{

			// Per-application upload roots sit under basepath, outside the Tomcat tree, so
			// uploaded files are kept apart from the deployed webapps.
			String path_upload_oa	= basepath+"upload"+File.separator+"oa"+File.separator;
			String path_upload_hr	= basepath+"upload"+File.separator+"hr"+File.separator;
			String path_upload_tc	= basepath+"upload"+File.separator+"tc"+File.separator;
			String path_upload_cc	= basepath+"upload"+File.separator+"cc"+File.separator;
			String path_upload_pb	= basepath+"upload"+File.separator+"pb"+File.separator;

			String path_webapps	= tomcatpath+"webapps"+File.separator;

			//OA文件上传路径
			String MESSAGE_DIR	= path_upload_oa+"message"+File.separator;
			String ATTACH_DIR	= path_upload_oa+"attachment"+File.separator;
			String SPACE_DIR	= path_upload_oa+"space"+File.separator;
			String MESSAGE_PICTURE_DIR = path_upload_oa+"messagepicture"+File.separator;
			String DIARY_DIR = path_upload_oa+"diary"+File.separator;
			String RESUME_DIR = path_upload_hr+"resume"+File.separator;
			String TEMPLATE_DIR	= path_upload_hr+"template"+File.separator;
			String UPLOAD_TEMP_DIR_HR	= path_upload_hr+"temp"+File.separator;
			String UPLOAD_PICTRUE_DIR	= path_upload_hr+"pictrue"+File.separator;
			// Unlike the other directory values, HELP_DIR has no trailing separator.
			String HELP_DIR	= path_webapps+"help";
			// The FLV courseware path points inside the tc webapp, while the SWF path below uses
			// the upload tree.
			String UPLOAD_COURSE_FLV_DIR = path_webapps+"tc"+File.separator+"courseware"+File.separator;
			String UPLOAD_TEMP_DIR_OA = path_upload_oa + "temp"+File.separator;
			String MESSAGE_BACKUP_DIR = path_upload_oa+"messagebackup"+File.separator;
			String ATTACH_BACKUP_DIR = path_upload_oa+"attachmentbackup"+File.separator;
			String UPLOAD_COURSE_SWF_DIR	= path_upload_tc+"courseware"+File.separator;
			String UPDATE_DIR = path_upload_cc+"update"+File.separator;
			String ATTACH_PAYSHEET_DIR	= path_upload_pb+"paysheet"+File.separator;
			String ATTACH_CONTRACT_DIR	= path_upload_pb+"contract"+File.separator;

			String oafile = path_webapps+"oa"+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"conf"+File.separator+"myoa.properties";
			// Each file is fully loaded before its output stream is opened, because opening
			// FileOutputStream truncates the file.
			InputStream oaInput =new FileInputStream(oafile);
			Properties oaProps = new Properties();
			oaProps.load(oaInput);
			oaProps.setProperty("MESSAGE_DIR", MESSAGE_DIR);
			oaProps.setProperty("ATTACH_DIR", ATTACH_DIR);
			oaProps.setProperty("DIARY_DIR", DIARY_DIR);
			oaProps.setProperty("SPACE_DIR", SPACE_DIR);
			oaProps.setProperty("MESSAGE_PICTURE_DIR", MESSAGE_PICTURE_DIR);
			FileOutputStream oaOutput = new FileOutputStream(oafile);
			// Properties.store writes only key/value pairs plus a timestamp header, so comments
			// and key order in the original file are not kept.
			oaProps.store(oaOutput, "");
			oaOutput.close();
			oaInput.close();

			String ccfile = path_webapps+"cc"+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"conf"+File.separator+"stfoa.properties";
			InputStream ccInput =new FileInputStream(ccfile);
			Properties ccProps = new Properties();
			ccProps.load(ccInput);
			// The cc file gets most of the oa paths, plus the backup, help, courseware, update and
			// HR picture directories.
			ccProps.setProperty("MESSAGE_PICTURE_DIR", MESSAGE_PICTURE_DIR);
			ccProps.setProperty("MESSAGE_DIR", MESSAGE_DIR);
			ccProps.setProperty("MESSAGE_BACKUP_DIR", MESSAGE_BACKUP_DIR);
			ccProps.setProperty("ATTACH_DIR", ATTACH_DIR);
			ccProps.setProperty("ATTACH_BACKUP_DIR", ATTACH_BACKUP_DIR);
			ccProps.setProperty("SPACE_DIR", SPACE_DIR);
			ccProps.setProperty("UPLOAD_TEMP_DIR", UPLOAD_TEMP_DIR_OA);
			ccProps.setProperty("HELP_DIR", HELP_DIR);
			ccProps.setProperty("UPLOAD_COURSE_FLV_DIR", UPLOAD_COURSE_FLV_DIR);
			ccProps.setProperty("UPLOAD_COURSE_SWF_DIR", UPLOAD_COURSE_SWF_DIR);
			ccProps.setProperty("UPDATE_DIR", UPDATE_DIR);
			ccProps.setProperty("UPLOAD_PICTRUE_DIR", UPLOAD_PICTRUE_DIR);
			FileOutputStream ccOutput = new FileOutputStream(ccfile);
			ccProps.store(ccOutput, "");
			ccOutput.close();
			ccInput.close();

			String tcfile = path_webapps+"tc"+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"conf"+File.separator+"stfoa.properties";
			InputStream tcInput =new FileInputStream(tcfile);
			Properties tcProps = new Properties();
			tcProps.load(tcInput);
			tcProps.setProperty("UPLOAD_COURSE_SWF_DIR", UPLOAD_COURSE_SWF_DIR);
			FileOutputStream tcOutput = new FileOutputStream(tcfile);
			tcProps.store(tcOutput, "");
			tcOutput.close();
			tcInput.close();

			String hrfile = path_webapps+"hr"+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"conf"+File.separator+"stfoa.properties";
			InputStream hrInput =new FileInputStream(hrfile);
			Properties hrProps = new Properties();
			hrProps.load(hrInput);
			hrProps.setProperty("RESUME_DIR", RESUME_DIR);
			hrProps.setProperty("TEMPLATE_DIR", TEMPLATE_DIR);
			hrProps.setProperty("UPLOAD_TEMP_DIR", UPLOAD_TEMP_DIR_HR);
			hrProps.setProperty("UPLOAD_PICTRUE_DIR", UPLOAD_PICTRUE_DIR);
			FileOutputStream hrOutput = new FileOutputStream(hrfile);
			hrProps.store(hrOutput, "");
			hrOutput.close();
			hrInput.close();

			String pbfile = path_webapps+"pb"+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"conf"+File.separator+"pb.properties";
			InputStream pbInput =new FileInputStream(pbfile);
			Properties pbProps = new Properties();
			pbProps.load(pbInput);
			pbProps.setProperty("ATTACH_CONTRACT_DIR", ATTACH_CONTRACT_DIR);
			pbProps.setProperty("ATTACH_PAYSHEET_DIR", ATTACH_PAYSHEET_DIR);
			FileOutputStream pbOutput = new FileOutputStream(pbfile);
			pbProps.store(pbOutput, "");
			pbOutput.close();
			pbInput.close();

			return true;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Part of the ContainerServlet contract: returns the shared static Wrapper, which is null
	 * until the container calls setWrapper.
	 */
	public Wrapper getWrapper() {
		return wrapper;
	}

	public void setWrapper(Wrapper newWrapper) {
		wrapper = newWrapper;
	}
}
