#!/bin/bash
# Starts one role of the program on Tomcat 9 (taken from Maven Central), in the foreground.
#   ./run.sh admin [PORT]              the admin server at http://127.0.0.1:PORT/applicare (default 8080)
#   ./run.sh agent NAME [PORT]         an agent at http://127.0.0.1:PORT/applicare_agent (default 8081),
#                                      with the Java agent, server name NAME
# Each role runs in run/<role>/ with its own Tomcat base and its own working copy of the home template
# (home/ is copied there once; later starts keep that copy and so the data the program wrote).
set -euo pipefail
ROOT=$(cd "$(dirname "$0")" && pwd)
TOMCAT_VERSION=9.0.98
ROLE=${1:?usage: ./run.sh admin [PORT] | ./run.sh agent NAME [PORT]}
if [ "$ROLE" = admin ]; then
	NAME=admin; PORT=${2:-8080}; CTX=applicare; BASE=$ROOT/run/admin
elif [ "$ROLE" = agent ]; then
	NAME=${2:?agent needs a server name}; PORT=${3:-8081}; CTX=applicare_agent; BASE=$ROOT/run/agent-$NAME
else
	echo "usage: ./run.sh admin [PORT] | ./run.sh agent NAME [PORT]" >&2; exit 2
fi

if [ ! -f "$ROOT/target/applicare.war" ] || [ ! -f "$ROOT/target/applicare-1.0-agent.jar" ]; then
	(cd "$ROOT" && mvn -B -q package -DskipTests)
fi
HOME_TC=$ROOT/run/apache-tomcat-$TOMCAT_VERSION
if [ ! -d "$HOME_TC" ]; then
	(cd "$ROOT" && mvn -B -q dependency:copy -Dartifact=org.apache.tomcat:tomcat:$TOMCAT_VERSION:zip -DoutputDirectory=run)
	unzip -q -o "$ROOT/run/tomcat-$TOMCAT_VERSION.zip" -d "$ROOT/run"
	chmod +x "$HOME_TC"/bin/*.sh
fi

mkdir -p "$BASE"/{logs,temp,work,webapps,conf/Catalina/localhost}
cp "$HOME_TC"/conf/{web.xml,catalina.properties,logging.properties,context.xml,tomcat-users.xml} "$BASE/conf/"
sed -e "s/port=\"8005\"/port=\"-1\"/" -e "s/port=\"8080\"/port=\"$PORT\"/" "$HOME_TC/conf/server.xml" > "$BASE/conf/server.xml"
[ -d "$BASE/home" ] || { cp -r "$ROOT/home" "$BASE/home"; [ "$ROLE" = agent ] && rm -rf "$BASE/home/sql"; }
# the launcher the synthetic JMeter monitors load (stubs/org/apache/jmeter) runs bin/jmeter, JMeter 5.6.3 (etc/jmeter)
# laid beside it; JMeter's own launcher stays in lib/, as bin/ApacheJMeter.jar is the stand-in's
JM=$BASE/home/bin/jakarta-jmeter
if [ ! -x "$JM/bin/jmeter" ]; then
	(cd "$ROOT" && mvn -B -q -f etc/jmeter/pom.xml dependency:copy-dependencies -DoutputDirectory="$JM/lib")
	mkdir -p "$JM/lib/ext"; mv "$JM"/lib/ApacheJMeter_{core,http,components,functions}-5.6.3.jar "$JM/lib/ext/"
	unzip -q -o "$JM/lib/ApacheJMeter_config-5.6.3.jar" 'bin/*' -d "$JM"
	printf '#!/bin/sh\nexec java -jar "$(dirname "$0")/../lib/ApacheJMeter-5.6.3.jar" "$@"\n' > "$JM/bin/jmeter"; chmod +x "$JM/bin/jmeter"
fi
APP=$BASE/$CTX
rm -rf "$APP"; mkdir -p "$APP"; (cd "$APP" && unzip -q "$ROOT/target/applicare.war")
(cd "$APP/WEB-INF/classes" && jar cfM "$BASE/home/bin/jakarta-jmeter/bin/ApacheJMeter.jar" org/apache/jmeter)

OPTS="-Dtelmezo_home=$BASE/home -Dserver.name=$NAME -Djava.library.path=/usr/lib/jni"
if [ "$ROLE" = admin ]; then
	echo "<Context docBase=\"$APP\"/>" > "$BASE/conf/Catalina/localhost/$CTX.xml"
	# /knowledge: the folder beside the webapp where uploaded custom checks and Java knoms go
	mkdir -p "$BASE/knowledge"
	echo "<Context docBase=\"$BASE/knowledge\"/>" > "$BASE/conf/Catalina/localhost/knowledge.xml"
	# /solr: the stand-in of the Solr server the log analyzer indexes into (stubs/solr)
	echo "<Context docBase=\"$APP\" altDDName=\"$APP/WEB-INF/web-solr.xml\"/>" > "$BASE/conf/Catalina/localhost/solr.xml"
	# /applicare/standalone: the agent package the SSH installer fetches (src/main/standalone)
	PKG=$BASE/temp/standalone; rm -rf "$PKG"; mkdir -p "$PKG/server"
	cp -r "$ROOT/src/main/standalone/server/bin" "$ROOT/target/applicare.war" "$ROOT/target/applicare-1.0-agent.jar" "$PKG/server/"
	cp -r "$ROOT/home" "$PKG/server/home"; rm -rf "$PKG/server/home/sql"
	(cd "$PKG" && jar cfM "$APP/standalone" server)
	# /applicare/jre: this machine's Java runtime, which the SSH installer fetches with "install JRE" and unpacks as jre/
	[ -f "$BASE/temp/jre.zip" ] || (cd "$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')" && zip -qr "$BASE/temp/jre.zip" .)
	ln -f "$BASE/temp/jre.zip" "$APP/jre"
else
	# the agent role reads the war's second descriptor, web-agent.xml
	echo "<Context docBase=\"$APP\" altDDName=\"$APP/WEB-INF/web-agent.xml\"/>" > "$BASE/conf/Catalina/localhost/$CTX.xml"
	# the Java agent loads Sigar's native library (Debian's libhyperic-sigar-java) from <agent jar dir>/bin
	mkdir -p "$ROOT/target/bin"
	ln -sf /usr/lib/jni/libsigar.so "$ROOT/target/bin/libsigar-$(uname -m | sed 's/x86_64/amd64/')-linux.so"
	OPTS="$OPTS -javaagent:$ROOT/target/applicare-1.0-agent.jar -Xlog:gc:$NAME.gc"
fi

cd "$BASE"
export CATALINA_HOME=$HOME_TC CATALINA_BASE=$BASE CATALINA_OPTS="$OPTS ${EXTRA_OPTS:-}"
exec "$HOME_TC/bin/catalina.sh" run
