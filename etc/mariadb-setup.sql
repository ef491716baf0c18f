-- Database and user of the admin, the agents and the tests (README: "Database")
CREATE DATABASE IF NOT EXISTS applicare;
CREATE USER IF NOT EXISTS 'applicare'@'localhost' IDENTIFIED BY 'applicare';
CREATE USER IF NOT EXISTS 'applicare'@'127.0.0.1' IDENTIFIED BY 'applicare';
GRANT ALL PRIVILEGES ON `applicare%`.* TO 'applicare'@'localhost';
GRANT ALL PRIVILEGES ON `applicare%`.* TO 'applicare'@'127.0.0.1';
SET GLOBAL sql_mode = 'NO_ENGINE_SUBSTITUTION';
FLUSH PRIVILEGES;
